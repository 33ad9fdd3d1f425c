package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track

/**
 * Searches the given book for a track with [trackId].
 */
internal suspend fun LibraryCycleHandler.findTrackInBook(
    bookId: String,
    trackId: String,
): Track? = catalogRepository.getTracksForBook(bookId).firstOrNull { it.id == trackId }
