package com.velrator.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velrator.app.domain.model.Track

/**
 * Lazy-list item that draws the playback controls for activeTrack, using the position, duration
 * and play state in uiState.
 */
internal class BookDetailPlaybackControlsItem(private val activeTrack: Track, private val uiState: BookDetailUiState, private val onPlaybackPlayPause: () -> Unit, private val onPlaybackSeekBy: (Long) -> Unit, private val onPlaybackSeekToFraction: (Float) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // If nothing changed, Compose keeps the previous output.
        // A non-positive player duration falls back to the track's own duration, then to 0.
        BookDetailPlaybackControls(activeTrack, uiState.positionMs, uiState.durationMs.takeIf { it > 0L } ?: activeTrack.durationMs ?: 0L, uiState.isBookPlaying, onPlaybackPlayPause, onPlaybackSeekBy, onPlaybackSeekToFraction)
    }
}
