/*
 * On each track-ended signal, notifies the music handler and then the audiobook handler, in that
 * order, whatever the content type.
 */
package com.velrator.app.ui.library

import kotlinx.coroutines.flow.FlowCollector

internal class MusicAndAudiobookTrackEndedCollector(
    private val viewModel: LibraryViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.musicHandler.handleMusicTrackEnded()
        viewModel.cycleHandler.handleAudiobookTrackEnded()
    }
}
