/*
 * Prefers the book's own copy of a track over the library entry's track.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack

internal suspend fun resolveTrackFromBook(
    handler: LibraryMusicHandler,
    bookId: String,
    entry: MusicLibraryTrack,
    trackId: String,
): Track {
    val trackFromBook = handler.catalogRepository.getTracksForBook(bookId).firstOrNull { it.id == trackId }
    // When no book track matches the ID, including when the book has no tracks, entry.track is
    // returned.
    return trackFromBook ?: entry.track
}
