/*
 * Exercises the data layer without UI. The first test covers the local catalog store:
 * downloaded-track bookkeeping, progress rows, ensure failures without a usable session and the
 * change notifier. The second test runs against the backend: refused and accepted login, catalog
 * sync, an authorised track download checked against the server's length, and a progress push then
 * pull. Repositories are built on the one application context, so a fresh SessionRepository sees
 * what an AuthRepository stored.
 */
package com.velrator.app.data

import androidx.test.core.app.ApplicationProvider.getApplicationContext
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrator.app.data.local.*
import com.velrator.app.data.remote.*
import com.velrator.app.domain.model.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.net.URL

@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    private val app = getApplicationContext<android.app.Application>()
    private val session = SessionRepository(app)
    private val catalog = CatalogRepository(app)
    private val ensurer = TrackDownloadEnsurer(catalog, DownloadRepository(app), session)

    @Test
    fun localStore() = runBlocking {
        val books = listOf(Book("b1", "s1", "B", null, ContentType.AUDIOBOOK))
        val t1 = Track("t1", "b1", "T", 1, 1000)
        // Book b1 gets two tracks, t1 and t2, so clearing one local path leaves t2 as the book's
        // only downloaded track.
        catalog.replaceCatalog(books, listOf(t1, t1.copy(id = "t2", sortOrder = 2)), emptyList())
        val file = File(app.filesDir, "f.wav").apply { writeText("x") }
        catalog.markTrackDownloaded("b1", "t1", file.path)
        catalog.markTrackDownloaded("b1", "t2", file.path)
        assertTrue(ensurer.isTrackLocal("b1", "t1"))
        // With both of b1's tracks marked downloaded, the book is reported as downloaded.
        assertEquals(setOf("b1"), catalog.downloadedBookIds(books))
        catalog.clearTrackLocalPath("b1", "t1")
        assertEquals(setOf("t2"), catalog.getDownloadedTrackIds())
        // Clearing the book's downloads drops t2 as well, so no book is left.
        catalog.clearLocalDownloads("b1")
        assertEquals(emptySet<String>(), catalog.downloadedBookIds(books))

        val progress = AudiobookProgress("b1", "t2", 500, 7)
        catalog.saveProgress(progress)
        assertEquals(progress, catalog.getProgress("b1"))
        catalog.clearProgress("b1")
        assertNull(catalog.getProgress("b1"))

        // no session, then a refused token: failures, no throw
        assertEquals(EnsureTrackOutcome.Failure.NOT_SIGNED_IN, ensurer.ensureTrackLocal("b1", t1).failure)
        session.saveSession(StoredSession("bogus", "u", "e", "n", null))
        ensurer.ensureTrackLocal("b1", t1).let { assertNull(it.track); assertEquals(EnsureTrackOutcome.Failure.NOT_SIGNED_IN, it.failure) }

        val notifier = LocalLibraryNotifier()
        // UNDISPATCHED runs the collector up to its first suspension before the notify call, so it
        // is already waiting when the change is sent; the 2000 ms timeout turns a lost event into
        // a failure instead of a hang.
        val got = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(2000) { notifier.changes.first() } }
        notifier.notifyLocalLibraryChanged()
        got.await()
    }

    @Test
    fun remoteRoundTrip() = runBlocking {
        val auth = AuthRepository(app, session)
        // A wrong password comes back as a RemoteException carrying the invalid-credentials code,
        // and no session is stored.
        val refused = runCatching { auth.login("reader@velrator.test", "x") }.exceptionOrNull() as RemoteException
        assertEquals("__invalid_credentials__", refused.code)
        assertNull(session.currentSession())
        auth.login("reader@velrator.test", "listen123")
        // A new SessionRepository reads the token, so the login stored the session beyond its own
        // AuthRepository.
        val token = SessionRepository(app).currentSession()!!.accessToken

        CatalogSyncRepository(app, catalog, session).syncCatalog()
        // After sync the single stored cycle lists its books in series order.
        assertEquals(listOf("lantern-1", "lantern-2", "lantern-3"), catalog.getCycles().single().books.map { it.slug })

        val file = DownloadRepository(app).downloadTrack(token, "b-tidal", "t-tidal-1") {}
        val bytes = file.readBytes()
        // The file's size must equal the Content-Length the server reports for the same authorised
        // request, so a truncated or padded file fails.
        val length = URL("http://127.0.0.1:18080/audio/b-tidal/t-tidal-1").openConnection()
            .apply { setRequestProperty("Authorization", "Bearer $token") }.contentLengthLong
        assertEquals(length, bytes.size.toLong())
        // Bytes 0 to 3 and 8 to 11 of a WAV file hold the RIFF chunk id and the WAVE form type.
        assertEquals("RIFFWAVE", String(bytes, 0, 4) + String(bytes, 8, 4))

        val progress = AudiobookProgress("b-salt-1", "t-salt-1-2", 1234, System.currentTimeMillis())
        val sync = ProgressSyncRepository(app, catalog, session)
        sync.pushProgress(progress)
        sync.pullProgress()
        // Pushing then pulling must give back exactly the same progress, timestamp included.
        assertEquals(progress, catalog.getProgress("b-salt-1"))
    }
}
