/*
 * Drives real playback from the library screen: a signed-in MainActivity, its LibraryViewModel
 * taken from the activity's ViewModel store, and a PlaybackService registered before launch. Media
 * time moves only when PlaybackTicker steps it, while downloads and storage work run in real time,
 * so every wait polls the UI state and steps the ticker until the condition holds or 20 seconds of
 * wall time pass. The tests cover cycle resume, progress saved on pause, rolling into the next
 * books, and a music track downloaded, played, paused and skipped.
 */
package com.velrator.app.library

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.*
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrator.app.*
import com.velrator.app.AppTestSupport.app
import com.velrator.app.AppTestSupport.launchSignedIn
import com.velrator.app.data.local.CatalogRepository
import com.velrator.app.data.local.TrackDownloadEnsurer
import com.velrator.app.data.remote.DownloadRepository
import com.velrator.app.data.remote.SessionRepository
import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.ui.library.LibraryViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import com.velrator.app.playback.PlaybackService
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Cycle and music playback through the bound PlaybackService, on Robolectric's clock. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h2400dp", shadows = [ClockedAudioTrackShadow::class], instrumentedPackages = [MEDIA3_FAKE_NANOTIME_1, MEDIA3_FAKE_NANOTIME_2])
class LibraryPlaybackTest {
    /**
     * An empty rule, since each test launches its own activity through launchSignedIn.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var service: ServiceController<PlaybackService>
    private lateinit var ticker: PlaybackTicker
    private lateinit var vm: LibraryViewModel
    /**
     * Read on every access, so each wait sees the latest state.
     */
    private val state get() = vm.uiState.value

    @Before fun bind() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        service = createAndRegisterPlaybackService(app)
        // The lambda looks up the service's playback looper only when the ticker needs it.
        ticker = PlaybackTicker { PlaybackTicker.playbackLooperOf(service.get()) }
    }

    @After fun unbind() { service.destroy() }

    // Fake time runs on; IO runs in real time
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Each pass steps fake time once and sleeps 1 ms of real time so IO threads can move on;
        // the failure message carries the current UI state.
        while (!done()) { check(System.currentTimeMillis() < end) { "no $what: $state" }; ticker.step(); Thread.sleep(1) }
    }

    /**
     * Takes the first match, since a label can appear more than once on screen.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text)[0].performClick()

    private fun start() = launchSignedIn().also { sc ->
        sc.onActivity { vm = ViewModelProvider(it)[LibraryViewModel::class.java] }
        // Waits until the catalog has loaded and at least one cycle is shown.
        until("library") { state.isLibraryLoaded && !state.isLoadingCatalog && state.cycles.isNotEmpty() }
    }

    @Test
    fun cyclePlaysFromResumePoint_pauseResume_nextBookAtTheEnd() {
        val repo = CatalogRepository(app)
        start().use {
            runBlocking {
                // Progress on all three books is cleared first, so only the saved row below
                // decides the start: book 1, track 3, at 1000 ms.
                listOf("b-lantern-1", "b-lantern-2", "b-lantern-3").forEach { repo.clearProgress(it) }
                repo.saveProgress(AudiobookProgress("b-lantern-1", "t-lantern-1-3", 1000, System.currentTimeMillis()))
                // Book 2 is local, so the queue runs on into it; book 3 is fetched at the queue's end.
                val ensurer = TrackDownloadEnsurer(repo, DownloadRepository(app), SessionRepository(app))
                repo.getTracksForBook("b-lantern-2").forEach { ensurer.ensureTrackLocal("b-lantern-2", it) }
            }
            click("Play")
            until("preparing") { state.cyclePlayback.isPreparing || state.cyclePlayback.isPlaying }
            until("playing") { state.cyclePlayback.run { isPlaying && trackId == "t-lantern-1-3" } }
            // Plays 500 ms of fake time before pausing.
            ticker.advance(500)
            click("Pause")
            until("paused") { !state.cyclePlayback.isPlaying && state.cyclePlayback.trackId == "t-lantern-1-3" }
            val saved = runBlocking { repo.getProgressByBookIds(listOf("b-lantern-1")) }.values.single()
            assertEquals("t-lantern-1-3", saved.trackId)
            // The 1000 ms resume point plus the 500 ms advance is 1500; the range allows for the
            // steps taken while waiting.
            assertTrue("${saved.positionMs}", saved.positionMs in 1300..2500)
            click("Resume")
            until("next book") { state.cyclePlayback.run { isPlaying && trackId == "t-lantern-2-1" } }
            assertEquals("b-lantern-2", state.cyclePlayback.bookId)
            // Book 1's progress is saved at 3000 ms, the end of its last track, once the queue has
            // moved past it.
            until("book 1 heard to its end") { runBlocking { repo.getProgress("b-lantern-1") }?.positionMs == 3000L }
            until("third book") { state.cyclePlayback.run { isPlaying && trackId == "t-lantern-3-1" } }
        }
    }

    @Test
    fun musicPlaysAfterDownload_pause_skipNext() {
        start().use {
            click("Music")
            until("music list") { state.musicTrackList.size == 5 }
            click("Low Water")
            until("playing") { state.musicPlayback.run { isPlaying && trackId == "t-tidal-1" } }
            // Playing a music row downloads the track first, so by the time it plays the row is
            // marked downloaded.
            assertTrue(state.musicTrackList.first { it.trackId == "t-tidal-1" }.isDownloaded)
            click("Pause")
            until("paused") { state.musicPlayback.run { !isPlaying && trackId == "t-tidal-1" } }
            click("Next")
            until("next") { state.musicPlayback.trackId == "t-tidal-2" } // paused stays paused
        }
    }
}
