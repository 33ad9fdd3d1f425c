/*
 * Wraps the library view model so that invoking it with a music list track passes that track to
 * its download method.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.library.LibraryViewModel
import com.velrator.app.ui.library.MusicListTrack

internal class DownloadMusicTrackFunction(
    private val viewModel: LibraryViewModel,
) : (MusicListTrack) -> Unit {
    override fun invoke(track: MusicListTrack) = viewModel.downloadMusicTrack(track)
}
