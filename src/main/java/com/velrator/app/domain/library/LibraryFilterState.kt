/*
 * Holds a library view's query, content mode and sort, defaulting to recently played.
 */
package com.velrator.app.domain.library

data class LibraryFilterState(
    val query: String = "",
    val contentFilter: LibraryContentFilter = LibraryContentFilter.ALL,
    val sortOrder: LibrarySortOrder = LibrarySortOrder.RECENTLY_PLAYED,
)
