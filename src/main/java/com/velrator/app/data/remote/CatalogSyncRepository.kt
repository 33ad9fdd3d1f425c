/*
 * Downloads the catalog in one authenticated GET and rebuilds it as domain objects. Each book
 * object yields a Book plus its nested tracks, and cycles are matched to those books by slug
 * afterwards. Everything is parsed before replaceCatalog is called once, so a missing key or an
 * unknown contentType throws before the local store is touched.
 */
package com.velrator.app.data.remote

import android.content.Context
import com.velrator.app.data.local.CatalogRepository
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.ContentType
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.Track
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Fetches the backend's catalog (books with their tracks, cycles) into the local store. */
class CatalogSyncRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val catalogRepository: CatalogRepository,
    private val sessionRepository: SessionRepository,
) {
    private val http = BackendHttp(context)

    suspend fun syncCatalog() {
        val catalog = http.call("GET", "catalog", sessionRepository.requireAccessToken(), "__account_offline__")
        val books = mutableListOf<Book>()
        val tracks = mutableListOf<Track>()
        val bookArray = catalog.getJSONArray("books")
        for (i in 0 until bookArray.length()) {
            val json = bookArray.getJSONObject(i)
            // ContentType.valueOf throws for any name other than AUDIOBOOK or MUSIC, which aborts
            // the whole sync. A missing coverSeed becomes 0.
            val book = Book(
                id = json.getString("id"),
                slug = json.getString("slug"),
                title = json.getString("title"),
                author = json.nullableString("author"),
                contentType = ContentType.valueOf(json.getString("contentType")),
                coverSeed = json.optInt("coverSeed"),
            )
            books += book
            val trackArray = json.getJSONArray("tracks")
            for (j in 0 until trackArray.length()) {
                val track = trackArray.getJSONObject(j)
                // The bookId comes from the enclosing book object, not from the track JSON.
                tracks += Track(
                    id = track.getString("id"),
                    bookId = book.id,
                    title = track.getString("title"),
                    sortOrder = track.getInt("sortOrder"),
                    durationMs = if (track.isNull("durationMs")) null else track.getLong("durationMs"),
                )
            }
        }
        // Built only after all books are parsed, so a cycle can name any of them. A duplicate slug
        // keeps the later book.
        val booksBySlug = books.associateBy { it.slug }
        val cycles = mutableListOf<Cycle>()
        val cycleArray = catalog.getJSONArray("cycles")
        for (i in 0 until cycleArray.length()) {
            val json = cycleArray.getJSONObject(i)
            val slugArray = json.getJSONArray("bookOrder")
            val bookOrder = (0 until slugArray.length()).map { slugArray.getString(it) }
            // Slugs with no matching book are dropped from books but kept in bookOrder, so the two
            // lists can differ in length.
            cycles += Cycle(
                id = json.getString("id"),
                title = json.getString("title"),
                books = bookOrder.mapNotNull { booksBySlug[it] },
                bookOrder = bookOrder,
            )
        }
        catalogRepository.replaceCatalog(books, tracks, cycles)
    }
}
