package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.Track

/**
 * Loads the tracks of every book in [cycle], or only those of [bookId] when there is no cycle.
 */
internal suspend fun LibraryCycleHandler.loadTracksByBookId(
    cycle: Cycle?,
    bookId: String,
): Map<String, List<Track>> = if (cycle != null) {
    // With a cycle, bookId is ignored; one call fetches every cycle book.
    catalogRepository.getTracksByBookIds(cycle.books.map { it.id })
} else {
    mapOf(bookId to catalogRepository.getTracksForBook(bookId))
}
