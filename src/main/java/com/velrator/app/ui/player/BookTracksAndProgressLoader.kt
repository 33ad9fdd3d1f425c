/*
 * Fetches a book's tracks and then its saved progress from the catalog repository, one after the
 * other, and returns both together as a pair.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track
import kotlinx.coroutines.CoroutineScope

internal class BookTracksAndProgressLoader(
    private val viewModel: BookDetailViewModel,
    private val book: Book,
) {
    suspend operator fun invoke(scope: CoroutineScope): Pair<List<Track>, AudiobookProgress?> {
        val tracks = viewModel.catalogRepository.getTracksForBook(book.id)
        // The progress is nullable, so the pair's second value may be null.
        val progress = viewModel.catalogRepository.getProgress(book.id)
        return tracks to progress
    }
}
