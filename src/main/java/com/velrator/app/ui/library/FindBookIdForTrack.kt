/*
 * Returns the id of the book holding a track, or null when no book is found.
 */
package com.velrator.app.ui.library

internal suspend fun LibraryMusicHandler.findBookIdForTrack(trackId: String): String? =
    catalogRepository.findBookForTrack(trackId)?.id
