/*
 * Reloads the entry's book track list and returns the first track whose id matches the list item,
 * or null when none does.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack

internal suspend fun LibraryMusicHandler.findResolvedTrack(targetEntry: MusicLibraryTrack, track: MusicListTrack): Track? {
    return catalogRepository
        .getTracksForBook(targetEntry.book.id)
        .firstOrNull { it.id == track.trackId }
}
