/*
 * Loads a book's tracks from the catalog, ordered by ascending sortOrder; ties keep repository
 * order.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track

internal suspend fun LibraryCycleHandler.loadSortedTracks(nextBook: Book): List<Track> {
    return catalogRepository.getTracksForBook(nextBook.id).sortedBy { it.sortOrder }
}
