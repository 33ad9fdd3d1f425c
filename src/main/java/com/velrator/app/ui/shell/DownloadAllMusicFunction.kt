/*
 * Lets a caller ask the library view model to download all music, as a callback.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.library.LibraryViewModel

internal class DownloadAllMusicFunction(
    private val viewModel: LibraryViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.downloadAllMusic()
}
