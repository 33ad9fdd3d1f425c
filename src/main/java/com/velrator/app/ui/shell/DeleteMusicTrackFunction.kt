/*
 * Wraps a library view model as a function value that deletes the music track it is given.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.library.LibraryViewModel
import com.velrator.app.ui.library.MusicListTrack

internal class DeleteMusicTrackFunction(
    private val viewModel: LibraryViewModel,
) : (MusicListTrack) -> Unit {
    override fun invoke(track: MusicListTrack) = viewModel.deleteMusicTrack(track)
}
