/*
 * Fetches the book's tracks from catalogRepository and returns them ordered by ascending
 * sortOrder.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track

internal suspend fun BookDetailViewModel.loadBookTracks(book: Book): List<Track> {
    return catalogRepository.getTracksForBook(book.id).sortedBy(Track::sortOrder)
}
