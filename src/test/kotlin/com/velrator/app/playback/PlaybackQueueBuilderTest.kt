/*
 * Checks that PlaybackQueueBuilder queues only tracks already on disk, in track order, across
 * books. Book a has three tracks, of which a1 and a3 are marked downloaded, and book b has its one
 * track b1, so the cycle queue skips a2 and the start index for a3 moves from 2 to 1.
 */
package com.velrator.app.playback

import androidx.test.core.app.ApplicationProvider.getApplicationContext
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrator.app.data.local.*
import com.velrator.app.data.remote.*
import com.velrator.app.domain.model.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

@RunWith(AndroidJUnit4::class)
class PlaybackQueueBuilderTest {
    @Test
    fun queuesLocalTracksInOrder() = runBlocking {
        val app = getApplicationContext<android.app.Application>()
        val catalog = CatalogRepository(app)
        val a = Book("a", "a", "A", null, ContentType.AUDIOBOOK)
        val b = a.copy(id = "b", slug = "b")
        val ta = (1..3).map { Track("a$it", "a", "A", it, 1000) }
        val tb = Track("b1", "b", "B", 1, 1000)
        catalog.replaceCatalog(listOf(a, b), ta + tb, emptyList())
        // id.take(1) is the book id, since each track id starts with its book's letter.
        for (id in listOf("a1", "a3", "b1")) catalog.markTrackDownloaded(id.take(1), id, File(app.filesDir, id).apply { writeText("x") }.path)
        val builder = PlaybackQueueBuilder(TrackDownloadEnsurer(catalog, DownloadRepository(app), SessionRepository(app)))
        val queue = builder.buildCycleQueue(ta.map { a to it } + (b to tb), ta[2])
        assertEquals("a1a3b1", queue.items.joinToString("") { it.trackId })
        assertEquals(1, queue.startIndex)
        // Tracks passed in reverse still come back as a1a3, so the builder orders them by track
        // number itself.
        assertEquals("a1a3", builder.buildQueueFromLocalTracks(a, catalog.getTracksForBook("a").reversed()).joinToString("") { it.trackId })
    }
}
