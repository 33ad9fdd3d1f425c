package com.velrator.app.playback

import com.velrator.app.domain.model.ContentType

/** One local file in a playback queue. */
data class QueuePlayItem(
    val trackId: String,
    val bookId: String,
    val title: String,
    val artist: String?,
    val albumTitle: String?,
    val localPath: String,
    val contentType: ContentType,
    val durationMs: Long?,
)
