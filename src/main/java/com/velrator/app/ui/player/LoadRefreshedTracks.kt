/*
 * Same query and ordering as loadBookTracks: tracks by book id, sorted stably by sortOrder.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track

internal suspend fun BookDetailViewModel.loadRefreshedTracks(book: Book): List<Track> {
    return catalogRepository.getTracksForBook(book.id).sortedBy(Track::sortOrder)
}
