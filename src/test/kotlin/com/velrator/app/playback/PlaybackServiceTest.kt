/*
 * Plays two downloaded music tracks through a real PlaybackService driven by PlaybackClient, on a
 * media clock that moves only when PlaybackTicker steps it. The test checks the snapshot's
 * metadata and duration, that position follows fake time and freezes while paused, and that
 * seeking near the end rolls the queue into the next item, counting trackEnded events collected on
 * the main dispatcher. Teardown cancels the collectors before destroying the service and then
 * idles the main looper.
 */
package com.velrator.app.playback

import android.os.Looper
import com.velrator.app.*
import com.velrator.app.data.remote.DownloadRepository
import com.velrator.app.data.remote.SessionRepository
import com.velrator.app.domain.model.ContentType
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Playback service: two downloaded WAV files play through PlaybackService, driven by the app's PlaybackClient. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ClockedAudioTrackShadow::class], instrumentedPackages = [MEDIA3_FAKE_NANOTIME_1, MEDIA3_FAKE_NANOTIME_2])
class PlaybackServiceTest {
    private val app = AppTestSupport.app
    private val main = shadowOf(Looper.getMainLooper())
    /**
     * Collectors run on the main dispatcher and are cancelled in tearDown.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    /**
     * Built while the test instance is constructed, after two seconds of main-looper time.
     */
    private val service = run { main.idleFor(Duration.ofSeconds(2)); createAndRegisterPlaybackService(app) }

    @After
    fun tearDown() {
        scope.cancel()
        service.destroy()
        main.idle()
    }

    @Test
    fun queuePlaysThroughServiceAndTrackEndsReachEvents() {
        AppTestSupport.signIn()
        val token = SessionRepository(app).currentSession()!!.accessToken
        val items = listOf("t-tidal-1" to "Low Water", "t-tidal-2" to "Driftwood").map { (id, title) ->
            val file = runBlocking { DownloadRepository(app).downloadTrack(token, "b-tidal", id) {} }
            QueuePlayItem(id, "b-tidal", title, "The Velvet Shore", "Tidal Echoes", file.absolutePath, ContentType.MUSIC, null)
        }
        var ended = 0
        scope.launch { service.get().playbackEvents.trackEnded.collect { ended++ } }
        // Built directly through PlaybackClient_Factory.newInstance with the app context and a
        // PlaybackMediaFactory.
        val client = PlaybackClient_Factory.newInstance(app, PlaybackMediaFactory(app))
        val ticker = PlaybackTicker { PlaybackTicker.playbackLooperOf(service.get()) }
        val snap = { client.snapshot.value }
        scope.launch { client.playQueue(items, 0) }

        ticker.until("playing") { snap().isPlaying }
        with(snap()) {
            assertEquals(listOf("t-tidal-1", "b-tidal", "Low Water", "The Velvet Shore", "Tidal Echoes", ContentType.MUSIC),
                listOf(trackId, bookId, trackTitle, artist, albumTitle, contentType))
            // Low Water lasts about 3000 ms, checked within 50 ms.
            assertEquals(3000.0, durationMs.toDouble(), 50.0)
        }
        val p0 = snap().positionMs
        ticker.advance(1000)
        // One second of fake time moves the position by 1000 ms, within 300 ms.
        assertEquals(p0 + 1000.0, snap().positionMs.toDouble(), 300.0)

        client.pause()
        ticker.until("paused") { !snap().isPlaying }
        val paused = snap().positionMs
        ticker.advance(500)
        // While paused, fake time leaves the position exactly unchanged.
        assertEquals(paused, snap().positionMs)

        client.seekTo(2500)
        // The seek lands between 2500 and 2520 ms, and no track has ended yet.
        ticker.until("seek") { snap().positionMs in 2500..2520 }
        assertEquals(0, ended)
        client.resume()
        ticker.until("next item") { snap().trackId == "t-tidal-2" }
        // Playing out the last 500 ms of the first item ends it once and moves to Driftwood.
        assertEquals(1, ended)
        ticker.until("playing next") { snap().isPlaying }
        assertEquals("Driftwood", snap().trackTitle)
        assertTrue(snap().durationMs in 1950..2050)
        // The second end event comes from the queue's last item, about 2000 ms long.
        ticker.until("queue end") { ended == 2 }
    }
}
