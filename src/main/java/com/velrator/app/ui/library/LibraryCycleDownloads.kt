/*
 * Downloads each cycle track that lacks a local path, book by book in bookOrder, recording every
 * saved file's path in the catalog.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle

internal suspend fun LibraryCycleHandler.downloadCycleTracks(cycle: Cycle, accessToken: String) {
    // Slugs without a matching book are skipped, so the batch lookup only gets known ids.
    val bookIds = cycle.bookOrder.mapNotNull { slug ->
        cycle.books.firstOrNull { it.slug == slug }?.id
    }
    val tracksByBookId = catalogRepository.getTracksByBookIds(bookIds)
    for (slug in cycle.bookOrder) {
        val book = cycle.books.firstOrNull { it.slug == slug } ?: continue
        // A null or blank localPath counts as not downloaded.
        val bookTracks = tracksByBookId[book.id].orEmpty().filter { it.localPath.isNullOrBlank() }
        for (track in bookTracks) {
            // Progress updates are ignored; a thrown failure ends the loop after earlier tracks
            // were already marked.
            val file = downloadRepository.downloadTrack(accessToken, book.id, track.id) { _ -> }
            catalogRepository.markTrackDownloaded(
                book.id,
                track.id,
                file.absolutePath,
            )
        }
    }
}
