package com.velrator.app.shell

import android.os.Looper
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrator.app.*
import com.velrator.app.AppTestSupport.waitForText
import com.velrator.app.playback.PlaybackService
import com.velrator.app.ui.shell.AppShellViewModel
import java.time.Duration
import org.junit.*
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Mini player: a chapter plays through the service; the mini player and the now-playing sheet act on it. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1400dp", shadows = [ClockedAudioTrackShadow::class], instrumentedPackages = [MEDIA3_FAKE_NANOTIME_1, MEDIA3_FAKE_NANOTIME_2])
class MiniPlayerTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var service: ServiceController<PlaybackService>
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val ticker = PlaybackTicker { PlaybackTicker.playbackLooperOf(service.get()) }
    private val shell by lazy { var v: AppShellViewModel? = null; scenario.onActivity { v = ViewModelProvider(it)[AppShellViewModel::class.java] }; v!!.uiState }

    @Before fun start() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        service = createAndRegisterPlaybackService(AppTestSupport.app)  // before the app's client connects
        scenario = AppTestSupport.launchSignedIn("critic@velrator.test", "review456")  // keeps the reader's progress
    }

    @After fun stop() { scenario.close(); service.destroy() }

    // Downloads run in real time: each 10 ms step of fake time waits 5 ms.
    private fun tick(what: String, done: () -> Boolean) { ticker.until(what, 20_000) { Thread.sleep(5); done() }; compose.waitForIdle() }
    private fun tap(desc: String) = compose.onNodeWithContentDescription(desc).performClick()
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun miniPlayerAndSheet() = with(compose) {
        waitForText("The Salt Road")
        onNodeWithText("The Salt Road").performClick()
        waitForText("Part One")
        onNodeWithText("1. Part One").performClick()
        tick("playing") { shell.value.isPlaying }
        tap("Open player")
        onNodeWithContentDescription("Close").assertExists()
        back()  // closes the sheet first, the book stays open
        onNodeWithContentDescription("Close").assertDoesNotExist()
        onNodeWithText("2. Part Two").assertExists()
        back()
        onNode(isSelectable() and hasText("Profile")).performClick()
        onNodeWithText("Account").performClick()
        tap("Open player")
        onNodeWithContentDescription("Close").assertExists()
        back()  // the sheet's handler goes before the Account page's
        onNodeWithContentDescription("Close").assertDoesNotExist()
        onNodeWithText("Save profile").assertExists()
        onNodeWithText("Part One").assertExists()
        onNodeWithText("The Salt Road").assertExists()
        tap("Pause")
        tick("paused") { !shell.value.isPlaying }
        onNodeWithContentDescription("Play").assertExists()
        tap("Playback speed")
        tick("rate") { shell.value.rate == 1.25f }
        onNodeWithText("1.25×").assertExists()
        val before = shell.value.positionMs
        tap("Forward 30 seconds")
        tick("skip") { shell.value.positionMs > before + 3_000 }
        tap("Close player")
        tick("dismissed") { !shell.value.showMiniPlayer }
        onNodeWithContentDescription("Close player").assertDoesNotExist()
        assertTrue(onAllNodesWithText("Part One").fetchSemanticsNodes().isEmpty())

        // Music gets the same mini player: next track, speed and close.
        onNode(isSelectable() and hasText("Library")).performClick()
        onAllNodesWithText("Music")[0].performClick()
        waitForText("Low Water")
        onNodeWithText("Download all").performClick()
        waitForText("All tracks downloaded", 20_000)
        onNodeWithText("Low Water").performTouchInput { click(centerLeft) }  // the row, not its delete button
        tick("music") { shell.value.isPlaying && shell.value.nowPlayingTitle == "Low Water" }
        listOf("Previous track", "Playback speed", "Close player").forEach { onNodeWithContentDescription(it).assertExists() }
        tap("Next track")
        tick("next music track") { shell.value.isPlaying && shell.value.nowPlayingTitle == "Driftwood" }
        tap("Close player")
        tick("music closed") { !shell.value.showMiniPlayer && !shell.value.isPlaying }
    }
}
