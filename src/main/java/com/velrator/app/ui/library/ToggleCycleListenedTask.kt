/*
 * Flips a cycle between listened and unlistened by reading tracks and progress for its books on
 * the IO dispatcher, then letting the cycle's current fully-listened state choose which handler
 * call to make.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.progress.isCycleFullyListened
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ToggleCycleListenedTask(
    private val cycle: Cycle,
    private val handler: LibraryCycleHandler,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ids = cycle.books.map { it.id }
        val (tracksByBook, progressByBook) = withContext(Dispatchers.IO) {
            handler.catalogRepository.getTracksByBookIds(ids) to handler.catalogRepository.getProgressByBookIds(ids)
        }
        // A fully listened cycle is marked unlistened; in every other case the cycle is marked
        // listened.
        if (isCycleFullyListened(cycle, tracksByBook, progressByBook)) {
            handler.markCycleUnlistened(cycle)
        } else {
            handler.markCycleListened(cycle)
        }
    }
}
