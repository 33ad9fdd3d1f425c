package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle

/**
 * Clears the progress of every book in a cycle.
 */
internal suspend fun LibraryCycleHandler.clearCycleProgress(cycle: Cycle) {
    // Iterates books directly, not bookOrder, so every book is cleared.
    cycle.books.forEach { cycleBook ->
        catalogRepository.clearProgress(cycleBook.id)
    }
}
