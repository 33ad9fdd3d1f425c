/*
 * Fetches downloaded track IDs straight from the catalog repository, with no UI-state input.
 */
package com.velrator.app.ui.library

internal suspend fun downloadedTrackIds(handler: LibraryMusicHandler): Set<String> {
    return handler.catalogRepository.getDownloadedTrackIds()
}
