/*
 * The book, track and start position where a cycle resumes.
 */
package com.velrator.app.domain.progress

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track

data class CycleResumeTarget(
    val book: Book,
    val track: Track,
    val positionMs: Long,
)
