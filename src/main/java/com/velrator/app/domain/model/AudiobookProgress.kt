package com.velrator.app.domain.model

/**
 * One row per book: the track and position reached, and when it was saved.
 */
data class AudiobookProgress(
    val bookId: String,
    val trackId: String,
    val positionMs: Long,
    val updatedAtEpochMs: Long,
)
