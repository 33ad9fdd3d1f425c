package com.velrator.app.playback

import com.velrator.app.domain.model.ContentType

/** What the player is doing now, as PlaybackClient publishes it. */
data class PlaybackSnapshot(
    val trackId: String? = null,
    val bookId: String? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val contentType: ContentType? = null,
    val trackTitle: String? = null,
    val artist: String? = null,
    val albumTitle: String? = null,
    val playbackSpeed: Float = 1f,
)
