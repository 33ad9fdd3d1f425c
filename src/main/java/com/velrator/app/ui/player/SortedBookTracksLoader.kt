/*
 * Loads a book's tracks from the catalog repository and returns them sorted by sortOrder,
 * ascending.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track
import kotlinx.coroutines.CoroutineScope

internal class SortedBookTracksLoader(
    private val viewModel: BookDetailViewModel,
    private val book: Book,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Track> {
        val unsorted = viewModel.catalogRepository.getTracksForBook(book.id)
        // sortedBy is stable, so tracks with equal sortOrder keep the order the repository gave
        // them.
        return unsorted.sortedBy { it.sortOrder }
    }
}
