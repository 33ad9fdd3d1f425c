/*
 * Reads the downloaded track ids as a set from the catalog repository.
 */
package com.velrator.app.ui.library

internal class BuildMusicTrackListForCatalogUpdateDownloadedIdsAction(
    private val handler: LibraryMusicHandler,
) {
    suspend operator fun invoke(): Set<String> {
        return handler.catalogRepository.getDownloadedTrackIds()
    }
}
