/*
 * Maps list entries to music library tracks, fetching the tracks for every distinct book id in one
 * repository call.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.music.MusicLibraryTrack

internal class BuildMusicLibraryTracksMapper(
    private val handler: LibraryMusicHandler,
    private val list: List<MusicListTrack>,
    private val booksById: Map<String, Book>,
) {
    suspend operator fun invoke(): List<MusicLibraryTrack> {
        val tracksByBookId = handler.catalogRepository.getTracksByBookIds(list.map { it.bookId }.distinct())
        // Entries whose book is unknown, or whose book has no track with a matching id, are
        // dropped, and input order is kept.
        return list.mapNotNull { listTrack ->
            val book = booksById[listTrack.bookId] ?: return@mapNotNull null
            val track = tracksByBookId[listTrack.bookId]?.firstOrNull { it.id == listTrack.trackId }
                ?: return@mapNotNull null
            MusicLibraryTrack(book = book, track = track)
        }
    }
}
