/*
 * Fetches saved progress for all of a cycle's books in one repository call, passing their ids in
 * cycle.books order.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Cycle

internal suspend fun LibraryCycleHandler.loadCycleProgress(cycle: Cycle): Map<String, AudiobookProgress> {
    return catalogRepository.getProgressByBookIds(cycle.books.map { it.id })
}
