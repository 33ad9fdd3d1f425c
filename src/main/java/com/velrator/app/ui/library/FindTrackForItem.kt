/*
 * Finds an item's track among its book's tracks by id, or null if none matches.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track

internal suspend fun findTrackForItem(handler: LibraryMusicHandler,
    item: MusicListTrack,
): Track? =
    handler.catalogRepository.getTracksForBook(item.bookId).firstOrNull { it.id == item.trackId }
