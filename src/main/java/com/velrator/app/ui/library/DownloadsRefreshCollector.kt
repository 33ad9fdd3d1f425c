/*
 * Reacts to each Unit signal by checking local playback files off the main thread, then refreshing
 * downloads.
 */
package com.velrator.app.ui.library

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class DownloadsRefreshCollector(
    private val viewModel: LibraryViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        withContext(Dispatchers.IO) {
            viewModel.musicHandler.invalidatePlaybackIfLocalFilesMissing()
        }
        // Runs only after the IO block returns.
        viewModel.refreshDownloads()
    }
}
