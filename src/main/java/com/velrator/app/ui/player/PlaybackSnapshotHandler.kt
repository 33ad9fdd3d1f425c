/*
 * Turns each playback snapshot into book detail state: the snapshot is read against the tracks
 * currently held in UI state, and the resolved playback fields are copied into that state.
 */
package com.velrator.app.ui.player

import com.velrator.app.playback.PlaybackSnapshot
import kotlinx.coroutines.flow.update

internal class PlaybackSnapshotHandler(
    private val viewModel: BookDetailViewModel,
) {
    suspend operator fun invoke(snapshot: PlaybackSnapshot) {
        // The tracks are read before the update, so the snapshot is matched against the list
        // loaded at that moment.
        val tracks = viewModel._uiState.value.tracks
        val playback =
            resolveBookDetailPlaybackState(
                tracks = tracks,
                snapshot = snapshot,
            )
        // Only the playback fields change; copy keeps every other part of the state.
        viewModel._uiState.update {
            it.copy(
                activeTrackId = playback.activeTrackId,
                positionMs = playback.positionMs,
                durationMs = playback.durationMs,
                isBookPlaying = playback.isPlaying,
                isActiveForBook = playback.isActiveForBook,
            )
        }
    }
}
