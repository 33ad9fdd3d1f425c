/*
 * Loads tracks and listening progress for all books of the given cycles in two batched repository
 * calls, then derives each cycle's card state from per-cycle slices of those maps. Being a suspend
 * function of a CoroutineScope, it is called like a lambda and returns the raw maps and per-book
 * update times alongside the card states.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.progress.isCycleFullyListened
import com.velrator.app.domain.progress.resolveCycleContinueState
import com.velrator.app.domain.progress.resolveCycleListenFraction
import kotlinx.coroutines.CoroutineScope

internal class RefreshCycleCardDataLoader(
    private val cycles: List<Cycle>,
    private val handler: LibraryCycleHandler,
) : suspend (CoroutineScope) -> RefreshCycleCardData {
    override suspend fun invoke(scope: CoroutineScope): RefreshCycleCardData {
        // Collecting into a set means a book shared by several cycles is requested only once.
        val bookIds = cycles.flatMap { cycle -> cycle.books.map { it.id } }.toSet()
        val tracksByBook = handler.catalogRepository.getTracksByBookIds(bookIds)
        val progressByBook = handler.catalogRepository.getProgressByBookIds(bookIds)
        val cycleCardStates = buildMap {
            cycles.forEach { cycle ->
                val byBook = cycle.books.associate { book ->
                    book.id to tracksByBook[book.id].orEmpty()
                }
                // Books missing from the progress map still get a key here, with a null value, so
                // every book of the cycle is present.
                val progress = cycle.books.associate { book ->
                    book.id to progressByBook[book.id]
                }
                val progressFraction = resolveCycleListenFraction(
                    cycle = cycle,
                    tracksByBookId = byBook,
                    progressByBookId = progress,
                )
                // True only when the cycle has at least one track and none has a blank path; with
                // one downloaded and one blank track this is false while both flags below are
                // true.
                val hasLocalTracks =
                    byBook.values.flatten().let { tracks -> tracks.isNotEmpty() && tracks.all { !it.localPath.isNullOrBlank() } }
                val hasMissingLocalPath = byBook.values.flatten().any { it.localPath.isNullOrBlank() }
                val hasAnyLocalPath = byBook.values.flatten().any { !it.localPath.isNullOrBlank() }
                // takeIf turns a zero fraction into null, so a cycle with no listening shows no
                // progress.
                put(
                    cycle.id,
                    CycleCardState(
                        hasLocalTracks = hasLocalTracks,
                        cycleProgress = progressFraction?.takeIf { it > 0f },
                        continueState = resolveCycleContinueState(cycle, byBook, progress),
                        hasMissingLocalPath = hasMissingLocalPath,
                        hasAnyLocalPath = hasAnyLocalPath,
                        isCycleFullyListened = isCycleFullyListened(cycle, byBook, progress),
                    ),
                )
            }
        }
        // Books whose progress is null get timestamp 0L.
        val bookProgressByBook = progressByBook.mapValues { (_, progress) -> progress?.updatedAtEpochMs ?: 0L }
        return RefreshCycleCardData(
            cycleCardStates = cycleCardStates,
            bookProgressByBook = bookProgressByBook,
            tracksByBook = tracksByBook,
            progressByBook = progressByBook,
        )
    }
}
