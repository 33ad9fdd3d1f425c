package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track
import com.velrator.app.playback.PlaybackSnapshot

/**
 * The player's state as far as one book is concerned.
 */
internal data class BookDetailPlaybackState(
    val activeTrackId: String?,
    val positionMs: Long,
    val durationMs: Long,
    val isPlaying: Boolean,
    val isActiveForBook: Boolean,
)

/**
 * The snapshot's track, position and play state when it plays one of tracks; otherwise nothing
 * of this book is active.
 */
internal fun resolveBookDetailPlaybackState(tracks: List<Track>, snapshot: PlaybackSnapshot): BookDetailPlaybackState {
    val active = tracks.firstOrNull { it.id == snapshot.trackId }
        ?: return BookDetailPlaybackState(null, 0L, 0L, isPlaying = false, isActiveForBook = false)
    return BookDetailPlaybackState(active.id, snapshot.positionMs, snapshot.durationMs, snapshot.isPlaying, isActiveForBook = true)
}
