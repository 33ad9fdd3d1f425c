package com.velrator.app.ui.library

import com.velrator.app.data.local.EnsureTrackOutcome

/**
 * Forwards the failure to playbackErrorRes exactly as LibraryViewModelMusicPlaybackErrorRes does.
 */
internal class LibraryViewModelCyclePlaybackErrorRes(
    private val receiver: LibraryViewModel,
) : (EnsureTrackOutcome.Failure) -> Int {
    override fun invoke(failure: EnsureTrackOutcome.Failure): Int = receiver.playbackErrorRes(failure)
}
