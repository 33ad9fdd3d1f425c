/*
 * Wraps one SQLite database of five tables: sync code overwrites it through replaceCatalog, and
 * screens read it through the get methods. Every public call switches to Dispatchers.IO.
 * replaceCatalog rebuilds books, tracks and cycles in one transaction but carries each surviving
 * track's local_path across, while markTrackDownloaded and the clear methods change only that
 * column. Progress rows are separate, one per book, and replaceCatalog never touches them. Every
 * track read goes through readTracks, so whether a download exists is decided at read time from
 * the file system, not from the stored path alone.
 */
package com.velrator.app.data.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.ContentType
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import javax.inject.Inject

/**
 * The local catalog: books, tracks with their downloaded file, cycles and listening progress.
 * Tracks come back with a localPath only while that file exists.
 */
class CatalogRepository @Inject constructor(@ApplicationContext context: Context) {
    private val helper = CatalogDatabase(context)
    /**
     * A getter, not a stored value. SQLiteOpenHelper opens or creates catalog.db on the first
     * access and returns the same open database afterwards.
     */
    private val db: SQLiteDatabase get() = helper.writableDatabase

    suspend fun replaceCatalog(books: List<Book>, tracks: List<Track>, cycles: List<Cycle>) {
        withContext(Dispatchers.IO) { replaceCatalogRows(books, tracks, cycles) }
    }

    private fun replaceCatalogRows(books: List<Book>, tracks: List<Track>, cycles: List<Cycle>) {
        // The rows are swapped inside one transaction, so a throw before setTransactionSuccessful
        // rolls everything back and readers keep the previous catalog.
        val database = db
        database.beginTransaction()
        try {
            // Tracks that stay in the catalog keep their downloaded file.
            val localPaths = HashMap<Pair<String, String>, String>()
            // Keyed by (book_id, id) because track ids are unique only within a book, matching the
            // tracks primary key. Example: a saved path for book b1, track t1 is restored if the
            // new list still contains b1/t1. A track dropped from the catalog loses its row, and
            // its file is not deleted here.
            database.rawQuery("SELECT book_id, id, local_path FROM tracks WHERE local_path IS NOT NULL", null).use { c ->
                while (c.moveToNext()) localPaths[c.getString(0) to c.getString(1)] = c.getString(2)
            }
            // All catalog rows go, so anything missing from the new lists disappears; the progress
            // table is left as it is.
            database.delete("cycle_books", null, null)
            database.delete("cycles", null, null)
            database.delete("tracks", null, null)
            database.delete("books", null, null)
            books.forEach { book ->
                database.insertWithOnConflict("books", null, ContentValues().apply {
                    put("id", book.id)
                    put("slug", book.slug)
                    put("title", book.title)
                    put("author", book.author)
                    put("content_type", book.contentType.name)
                    put("cover_seed", book.coverSeed)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            tracks.forEach { track ->
                database.insertWithOnConflict("tracks", null, ContentValues().apply {
                    put("id", track.id)
                    put("book_id", track.bookId)
                    put("title", track.title)
                    put("sort_order", track.sortOrder)
                    put("duration_ms", track.durationMs)
                    // Null when the track had no recorded path, which stores SQL NULL.
                    put("local_path", localPaths[track.bookId to track.id])
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            cycles.forEachIndexed { cycleIndex, cycle ->
                database.insertWithOnConflict("cycles", null, ContentValues().apply {
                    put("id", cycle.id)
                    put("title", cycle.title)
                    // The list index becomes position, which getCycles sorts by, so cycles come
                    // back in the order given here.
                    put("position", cycleIndex)
                }, SQLiteDatabase.CONFLICT_REPLACE)
                // Books are linked by slug, not id, and getCycles resolves them through the books
                // table.
                cycle.bookOrder.forEachIndexed { index, slug ->
                    database.insertWithOnConflict("cycle_books", null, ContentValues().apply {
                        put("cycle_id", cycle.id)
                        put("book_slug", slug)
                        put("position", index)
                    }, SQLiteDatabase.CONFLICT_REPLACE)
                }
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    suspend fun getBooks(): List<Book> = withContext(Dispatchers.IO) {
        // Sorted by title, ignoring ASCII letter case.
        db.rawQuery("SELECT $BOOK_COLUMNS FROM books ORDER BY title COLLATE NOCASE", null).use { it.readBooks() }
    }

    suspend fun getBook(bookId: String): Book? = withContext(Dispatchers.IO) {
        // id is the primary key, so at most one row comes back; the result is null when the id is
        // absent.
        db.rawQuery("SELECT $BOOK_COLUMNS FROM books WHERE id = ?", arrayOf(bookId)).use { it.readBooks() }.firstOrNull()
    }

    /** Cycles in catalog order, each with its books in bookOrder. */
    suspend fun getCycles(): List<Cycle> = withContext(Dispatchers.IO) {
        // Books are indexed by slug; if two books share a slug, the later row wins.
        val booksBySlug = db.rawQuery("SELECT $BOOK_COLUMNS FROM books", null).use { it.readBooks() }.associateBy { it.slug }
        val orderByCycle = HashMap<String, MutableList<String>>()
        // Ordered by position within each cycle, so each list follows bookOrder.
        db.rawQuery("SELECT cycle_id, book_slug FROM cycle_books ORDER BY cycle_id, position", null).use { c ->
            while (c.moveToNext()) orderByCycle.getOrPut(c.getString(0)) { mutableListOf() }.add(c.getString(1))
        }
        db.rawQuery("SELECT id, title FROM cycles ORDER BY position", null).use { c ->
            buildList {
                while (c.moveToNext()) {
                    // A cycle with no cycle_books rows gets an empty order.
                    val order = orderByCycle[c.getString(0)].orEmpty()
                    // Slugs without a stored book are left out of the books but kept in the order.
                    // Example: order [a, b] with only a stored gives books [A] and bookOrder [a,
                    // b].
                    add(Cycle(c.getString(0), c.getString(1), order.mapNotNull { booksBySlug[it] }, order))
                }
            }
        }
    }

    suspend fun getTracksForBook(bookId: String): List<Track> = withContext(Dispatchers.IO) {
        // sort_order gives the play order of tracks within one book.
        db.rawQuery("SELECT $TRACK_COLUMNS FROM tracks WHERE book_id = ? ORDER BY sort_order", arrayOf(bookId))
            .use { it.readTracks() }
    }

    suspend fun getTracksByBookIds(bookIds: Collection<String>): Map<String, List<Track>> = withContext(Dispatchers.IO) {
        // Returns early because an IN list with no placeholders is not valid SQL.
        if (bookIds.isEmpty()) return@withContext emptyMap()
        // Duplicates are removed so each id is bound only once.
        val ids = bookIds.distinct()
        // Books without tracks are absent from the result, so callers fall back with orEmpty.
        db.rawQuery(
            "SELECT $TRACK_COLUMNS FROM tracks WHERE book_id IN (${placeholders(ids.size)}) ORDER BY book_id, sort_order",
            ids.toTypedArray(),
        ).use { it.readTracks() }.groupBy { it.bookId }
    }

    /** Track ids whose downloaded file exists. */
    suspend fun getDownloadedTrackIds(): Set<String> = withContext(Dispatchers.IO) {
        downloadedTracks().map { it.id }.toSet()
    }

    /** The given books that have at least one downloaded track. */
    suspend fun downloadedBookIds(books: List<Book>): Set<String> = withContext(Dispatchers.IO) {
        val ids = books.map { it.id }.toSet()
        // Ids outside the given books are dropped, and a book counts once however many of its
        // tracks are downloaded.
        downloadedTracks().map { it.bookId }.filter { it in ids }.toSet()
    }

    /** Tracks with a recorded local path whose file still exists (readTracks drops missing files). */
    private fun downloadedTracks(): List<Track> =
        db.rawQuery("SELECT $TRACK_COLUMNS FROM tracks WHERE local_path IS NOT NULL", null)
            .use { it.readTracks() }.filter { it.localPath != null }

    suspend fun findBookForTrack(trackId: String): Book? = withContext(Dispatchers.IO) {
        // Track ids are unique only per book, so when several books hold a track with this id, the
        // first returned row decides. The selected columns follow BOOK_COLUMNS order, as readBooks
        // expects.
        db.rawQuery(
            "SELECT b.id, b.slug, b.title, b.author, b.content_type, b.cover_seed FROM books b " +
                "JOIN tracks t ON t.book_id = b.id WHERE t.id = ?",
            arrayOf(trackId),
        ).use { it.readBooks() }.firstOrNull()
    }

    /** Every track of the music books, by book title and then track order. */
    suspend fun resolveMusicLibraryTracks(): List<MusicLibraryTrack> = withContext(Dispatchers.IO) {
        // content_type holds the enum name, as replaceCatalogRows wrote it.
        val books = db.rawQuery(
            "SELECT $BOOK_COLUMNS FROM books WHERE content_type = ? ORDER BY title COLLATE NOCASE",
            arrayOf(ContentType.MUSIC.name),
        ).use { it.readBooks() }
        if (books.isEmpty()) return@withContext emptyList()
        // One query covers all music books, then each book's tracks are listed in sort_order under
        // the title order above. A music book without tracks adds nothing.
        val tracksByBook = getTracksByBookIds(books.map { it.id })
        books.flatMap { book -> tracksByBook[book.id].orEmpty().map { MusicLibraryTrack(book = book, track = it) } }
    }

    suspend fun markTrackDownloaded(bookId: String, trackId: String, localPath: String) {
        // Matches exactly one track by its full key (book_id, id).
        setLocalPath("book_id = ? AND id = ?", arrayOf(bookId, trackId), localPath)
    }

    suspend fun clearTrackLocalPath(bookId: String, trackId: String) {
        setLocalPath("book_id = ? AND id = ?", arrayOf(bookId, trackId), null)
    }

    suspend fun clearLocalDownloads(bookId: String) {
        // Clears every track of the book at once; the files themselves are not removed here.
        setLocalPath("book_id = ?", arrayOf(bookId), null)
    }

    suspend fun clearAllLocalDownloads() {
        // A null where clause updates every row in tracks.
        setLocalPath(null, null, null)
    }

    suspend fun getProgress(bookId: String): AudiobookProgress? = withContext(Dispatchers.IO) {
        // book_id is the progress key, so this is the single saved position or null.
        db.rawQuery("SELECT $PROGRESS_COLUMNS FROM progress WHERE book_id = ?", arrayOf(bookId))
            .use { it.readProgress() }.firstOrNull()
    }

    suspend fun getProgressByBookIds(bookIds: Collection<String>): Map<String, AudiobookProgress> = withContext(Dispatchers.IO) {
        // Uses the same empty guard and deduplication as getTracksByBookIds; books without
        // progress are missing from the map.
        if (bookIds.isEmpty()) return@withContext emptyMap()
        val ids = bookIds.distinct()
        db.rawQuery(
            "SELECT $PROGRESS_COLUMNS FROM progress WHERE book_id IN (${placeholders(ids.size)})",
            ids.toTypedArray(),
        ).use { it.readProgress() }.associateBy { it.bookId }
    }

    suspend fun getAllProgress(): List<AudiobookProgress> = withContext(Dispatchers.IO) {
        db.rawQuery("SELECT $PROGRESS_COLUMNS FROM progress", null).use { it.readProgress() }
    }

    suspend fun saveProgress(progress: AudiobookProgress) {
        withContext(Dispatchers.IO) {
            // Replaces the book's row, so the last call wins whatever updatedAtEpochMs holds.
            db.insertWithOnConflict("progress", null, ContentValues().apply {
                put("book_id", progress.bookId)
                put("track_id", progress.trackId)
                put("position_ms", progress.positionMs)
                put("updated_at", progress.updatedAtEpochMs)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    suspend fun clearProgress(bookId: String) {
        withContext(Dispatchers.IO) {
            // Deletes only the progress row; downloaded paths stay.
            db.delete("progress", "book_id = ?", arrayOf(bookId))
        }
    }

    private suspend fun setLocalPath(where: String?, args: Array<String>?, localPath: String?) {
        withContext(Dispatchers.IO) {
            // A key that matches no row changes nothing and raises no error.
            db.update("tracks", ContentValues().apply { put("local_path", localPath) }, where, args)
        }
    }

    /**
     * Example: count 3 gives "?, ?, ?"; both callers return before passing 0.
     */
    private fun placeholders(count: Int): String = List(count) { "?" }.joinToString(", ")

    /**
     * Reads columns by index in BOOK_COLUMNS order. valueOf throws IllegalArgumentException if
     * content_type holds a name that ContentType lacks.
     */
    private fun Cursor.readBooks(): List<Book> = buildList {
        while (moveToNext()) {
            add(
                Book(
                    id = getString(0),
                    slug = getString(1),
                    title = getString(2),
                    author = if (isNull(3)) null else getString(3),
                    contentType = ContentType.valueOf(getString(4)),
                    coverSeed = getInt(5),
                ),
            )
        }
    }

    // A recorded path whose file is gone reads as not downloaded.
    private fun Cursor.readTracks(): List<Track> = buildList {
        while (moveToNext()) {
            // Column 5 is local_path. A blank path also counts as missing, and File.exists runs
            // for every row read.
            val path = if (isNull(5)) null else getString(5)
            add(
                Track(
                    id = getString(0),
                    bookId = getString(1),
                    title = getString(2),
                    sortOrder = getInt(3),
                    durationMs = if (isNull(4)) null else getLong(4),
                    localPath = path?.takeIf { it.isNotBlank() && File(it).exists() },
                ),
            )
        }
    }

    private fun Cursor.readProgress(): List<AudiobookProgress> = buildList {
        while (moveToNext()) {
            // The indexes follow PROGRESS_COLUMNS: book, track, position, then update time.
            add(AudiobookProgress(getString(0), getString(1), getLong(2), getLong(3)))
        }
    }

    /**
     * onCreate runs only when catalog.db does not exist yet, and it creates all five tables.
     */
    private class CatalogDatabase(context: Context) : SQLiteOpenHelper(context, "catalog.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE books (id TEXT PRIMARY KEY, slug TEXT NOT NULL, title TEXT NOT NULL, author TEXT, " +
                    "content_type TEXT NOT NULL, cover_seed INTEGER NOT NULL DEFAULT 0)",
            )
            // The (book_id, id) key here is the one every local-path lookup and update uses.
            db.execSQL(
                "CREATE TABLE tracks (id TEXT NOT NULL, book_id TEXT NOT NULL, title TEXT NOT NULL, " +
                    "sort_order INTEGER NOT NULL, duration_ms INTEGER, local_path TEXT, PRIMARY KEY (book_id, id))",
            )
            db.execSQL("CREATE TABLE cycles (id TEXT PRIMARY KEY, title TEXT NOT NULL, position INTEGER NOT NULL)")
            // Keyed by (cycle_id, position), so one slug may appear more than once in a cycle.
            db.execSQL(
                "CREATE TABLE cycle_books (cycle_id TEXT NOT NULL, book_slug TEXT NOT NULL, position INTEGER NOT NULL, " +
                    "PRIMARY KEY (cycle_id, position))",
            )
            // One row per book, which saveProgress overwrites.
            db.execSQL(
                "CREATE TABLE progress (book_id TEXT PRIMARY KEY, track_id TEXT NOT NULL, position_ms INTEGER NOT NULL, " +
                    "updated_at INTEGER NOT NULL)",
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    private companion object {
        /**
         * Each list's order must match the column indexes read in readBooks, readTracks and
         * readProgress.
         */
        const val BOOK_COLUMNS = "id, slug, title, author, content_type, cover_seed"
        const val TRACK_COLUMNS = "id, book_id, title, sort_order, duration_ms, local_path"
        const val PROGRESS_COLUMNS = "book_id, track_id, position_ms, updated_at"
    }
}
