/*
 * Removes a cycle's downloads: it fetches tracks for all the cycle's books in one call, then for
 * each book clears the catalog's local download records and deletes each of that book's local
 * tracks through the download repository.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle
import kotlinx.coroutines.CoroutineScope

internal class RemoveCycleDownloadsWorker(
    private val handler: LibraryCycleHandler,
    private val cycle: Cycle,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val tracksByBook = handler.catalogRepository.getTracksByBookIds(cycle.books.map { it.id })
        cycle.books.forEach { book ->
            handler.catalogRepository.clearLocalDownloads(book.id)
            tracksByBook[book.id].orEmpty().forEach { track ->
                handler.downloadRepository.deleteLocalTrack(book.id, track.id)
            }
        }
    }
}
