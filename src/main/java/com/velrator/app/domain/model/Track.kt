package com.velrator.app.domain.model

/**
 * localPath is set only while the track's downloaded file exists.
 */
data class Track(
    val id: String,
    val bookId: String,
    val title: String,
    val sortOrder: Int,
    val durationMs: Long?,
    val localPath: String? = null,
)
