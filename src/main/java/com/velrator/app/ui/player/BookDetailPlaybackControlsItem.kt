package com.velrator.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.velrator.app.domain.model.Track

/**
 * Lazy-list item that draws the playback controls for activeTrack, using the position, duration
 * and play state in uiState.
 */
internal class BookDetailPlaybackControlsItem(private val activeTrack: Track, private val uiState: BookDetailUiState, private val onPlaybackPlayPause: () -> Unit, private val onPlaybackSeekBy: (Long) -> Unit, private val onPlaybackSeekToFraction: (Float) -> Unit) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // If the incoming flags report nothing changed and the composer allows skipping, the
        // previous output is kept.
        if (changed and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1591832499, changed, -1, "com.velrator.app.ui.player.BookDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookDetailScreen.kt:153)")
            }
            // A non-positive player duration falls back to the track's own duration, then to 0.
            BookDetailPlaybackControls(activeTrack, uiState.playbackPositionMs, uiState.playbackDurationMs.takeIf { it > 0L } ?: activeTrack.durationMs ?: 0L, uiState.isPlaying, onPlaybackPlayPause, onPlaybackSeekBy, onPlaybackSeekToFraction, composer, 0)
            // Ends the trace only when one was started above, so start and end stay paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
