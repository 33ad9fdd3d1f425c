/*
 * Narrows and orders library books and cycles by one LibraryFilterState: a case-insensitive query
 * match, a content-mode check, then a sort picked by sortOrder. Each function trims and lowercases
 * the query once, filters, then sorts the survivors. Recency comes from a caller-supplied map of
 * progress timestamps keyed by book id; ids missing from it count as 0 and so sort last.
 */
package com.velrator.app.domain.library

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.ContentType
import com.velrator.app.domain.model.Cycle

fun filterAndSortBooks(
    books: List<Book>,
    downloadedBookIds: Set<String>,
    filter: LibraryFilterState,
    progressUpdatedAtByBookId: Map<String, Long> = emptyMap(),
): List<Book> {
    // A blank or whitespace-only query becomes empty and matches everything; a null author is
    // searched as an empty string.
    val query = filter.query.trim().lowercase()

    return books
        .filter { book ->
            val matchesQuery = query.isEmpty() || book.title.lowercase().contains(query) || (book.author ?: "").lowercase().contains(query)
            val matchesContent = when (filter.contentFilter) {
                // Under ALL only audiobooks pass, so other content types show up only under
                // DOWNLOADED.
                LibraryContentFilter.ALL -> book.contentType == ContentType.AUDIOBOOK
                LibraryContentFilter.DOWNLOADED -> book.id in downloadedBookIds
            }
            matchesQuery && matchesContent
        }
        .let { filtered ->
            when (filter.sortOrder) {
                // The sort is stable, so titles equal after lowercasing keep their input order.
                LibrarySortOrder.TITLE -> filtered.sortedWith { a, b -> a.title.lowercase().compareTo(b.title.lowercase()) }
                LibrarySortOrder.AUTHOR -> filtered.sortedWith { a, b -> (a.author ?: "").lowercase().compareTo((b.author ?: "").lowercase()) }
                // Most recently played first
                LibrarySortOrder.RECENTLY_PLAYED -> filtered.sortedWith { a, b ->
                    compareValues(progressUpdatedAtByBookId[b.id] ?: 0L, progressUpdatedAtByBookId[a.id] ?: 0L)
                }
            }
        }
}

/**
 * A cycle matches the query by its own title or by any member book's title or author.
 */
fun filterCycles(
    cycles: List<Cycle>,
    downloadedBookIds: Set<String>,
    filter: LibraryFilterState,
    progressUpdatedAtByBookId: Map<String, Long> = emptyMap(),
): List<Cycle> {
    val query = filter.query.trim().lowercase()

    return cycles
        .filter { cycle ->
            val matchesQuery = query.isEmpty() ||
                cycle.title.lowercase().contains(query) ||
                cycle.books.any { book ->
                    book.title.lowercase().contains(query) || (book.author ?: "").lowercase().contains(query)
                }
            val matchesContent = when (filter.contentFilter) {
                LibraryContentFilter.ALL -> true
                // A cycle with no books never passes DOWNLOADED.
                LibraryContentFilter.DOWNLOADED -> cycle.books.any { it.id in downloadedBookIds }
            }
            matchesQuery && matchesContent
        }
        .let { filtered ->
            when (filter.sortOrder) {
                LibrarySortOrder.TITLE -> filtered.sortedWith { a, b -> a.title.lowercase().compareTo(b.title.lowercase()) }
                LibrarySortOrder.AUTHOR -> filtered.sortedWith { a, b ->
                    val authorA = a.books.firstOrNull()?.author ?: ""
                    val authorB = b.books.firstOrNull()?.author ?: ""
                    authorA.lowercase().compareTo(authorB.lowercase())
                }
                // Cycles with the most recently played book first
                LibrarySortOrder.RECENTLY_PLAYED -> filtered.sortedWith { a, b ->
                    val aMax = a.books.maxOfOrNull { progressUpdatedAtByBookId[it.id] ?: 0L } ?: 0L
                    val bMax = b.books.maxOfOrNull { progressUpdatedAtByBookId[it.id] ?: 0L } ?: 0L
                    // Arguments are reversed for newest first: a cycle whose latest book has 500
                    // precedes one at 200.
                    compareValues(bMax, aMax)
                }
            }
        }
}
