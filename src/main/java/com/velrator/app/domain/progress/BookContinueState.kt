package com.velrator.app.domain.progress

/**
 * Where listening resumes: the track and the position in it.
 */
data class BookContinueState(
    val bookId: String,
    val trackId: String,
    val trackTitle: String,
    val positionMs: Long,
    val durationMs: Long?,
)
