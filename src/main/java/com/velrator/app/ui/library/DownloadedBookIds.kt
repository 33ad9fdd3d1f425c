/*
 * Asks the catalog repository which books in the current UI state are downloaded.
 */
package com.velrator.app.ui.library

internal suspend fun downloadedBookIds(handler: LibraryMusicHandler): Set<String> {
    return handler.catalogRepository.downloadedBookIds(handler.uiState.value.books)
}
