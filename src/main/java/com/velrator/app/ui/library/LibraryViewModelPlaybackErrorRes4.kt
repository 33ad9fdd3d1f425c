package com.velrator.app.ui.library

import com.velrator.app.data.local.EnsureTrackOutcome

/**
 * Forwards the failure to playbackErrorRes exactly as the Res3 variant does.
 */
internal class LibraryViewModelPlaybackErrorRes4(
    private val receiver: LibraryViewModel,
) : (EnsureTrackOutcome.Failure) -> Int {
    override fun invoke(failure: EnsureTrackOutcome.Failure): Int = receiver.playbackErrorRes(failure)
}
