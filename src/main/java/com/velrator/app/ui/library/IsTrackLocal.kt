/*
 * Asks trackDownloadEnsurer whether the given book's track is stored locally.
 */
package com.velrator.app.ui.library

internal suspend fun LibraryMusicHandler.isTrackLocal(bookId: String, trackId: String): Boolean =
    trackDownloadEnsurer.isTrackLocal(bookId, trackId)
