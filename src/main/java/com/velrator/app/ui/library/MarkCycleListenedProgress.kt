package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle

/**
 * Marks every book in a cycle as fully listened.
 */
internal suspend fun LibraryCycleHandler.markCycleListenedProgress(cycle: Cycle) {
    val tracksByBookId = catalogRepository.getTracksByBookIds(cycle.books.map { it.id })
    // Books are visited in the cycle's order, matched by slug.
    cycle.bookOrder.forEach { slug ->
        val cycleBook = cycle.books.firstOrNull { it.slug == slug } ?: return@forEach
        // Highest sortOrder is the last track; books without tracks are skipped.
        val lastTrack = tracksByBookId[cycleBook.id].orEmpty()
            .sortedBy { it.sortOrder }
            .lastOrNull() ?: return@forEach
        // A null duration stores position 0.
        persistAudiobookProgress(cycleBook.id, lastTrack.id, lastTrack.durationMs ?: 0L)
    }
}
