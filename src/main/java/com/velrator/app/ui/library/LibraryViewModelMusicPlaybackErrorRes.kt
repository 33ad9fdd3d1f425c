/*
 * Wraps LibraryViewModel.playbackErrorRes as a function value that maps an
 * EnsureTrackOutcome.Failure to its Int result.
 */
package com.velrator.app.ui.library

import com.velrator.app.data.local.EnsureTrackOutcome

internal class LibraryViewModelMusicPlaybackErrorRes(
    private val receiver: LibraryViewModel,
) : (EnsureTrackOutcome.Failure) -> Int {
    override fun invoke(failure: EnsureTrackOutcome.Failure): Int = receiver.playbackErrorRes(failure)
}
