/*
 * Returns the id of the book the catalog finds for a track, or null.
 */
package com.velrator.app.ui.library

internal suspend fun LibraryCycleHandler.findBookIdForTrack(trackId: String): String? {
    return catalogRepository.findBookForTrack(trackId)?.id
}
