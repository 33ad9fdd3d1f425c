package com.velrator.app.ui.player

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrator.app.*
import com.velrator.app.data.remote.ProgressSyncRepository
import com.velrator.app.data.remote.SessionRepository
import com.velrator.app.domain.model.Track
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Book screen: "The Salt Road" (Part One 6 s, Part Two 7 s) opened from the library list of the signed-in app. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ClockedAudioTrackShadow::class], instrumentedPackages = [MEDIA3_FAKE_NANOTIME_1, MEDIA3_FAKE_NANOTIME_2])
class BookDetailScreenTest {
    private val app = AppTestSupport.app
    @get:Rule val compose = createEmptyComposeRule()
    private val service = run { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); createAndRegisterPlaybackService(app) }
    private val ticker = PlaybackTicker { PlaybackTicker.playbackLooperOf(service.get()) }
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var vm: BookDetailViewModel
    private val ui get() = vm.uiState.value

    @After
    fun tearDown() {
        scenario.close()
        service.destroy()
    }

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].performSemanticsAction(SemanticsActions.OnClick)
    private fun await(cond: () -> Boolean) {   // compose.waitUntil missed work posted from IO
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) { check(System.currentTimeMillis() < end) { "timed out" }; compose.waitForIdle(); Thread.sleep(20) }
    }
    private fun play(what: String, cond: () -> Boolean) = ticker.until(what, 30_000) { compose.waitForIdle(); cond() }

    private fun scrollTo(key: String) = compose.onNode(hasScrollToKeyAction()).performScrollToKey(key)

    private fun openBook() {
        scenario = AppTestSupport.launchSignedIn()
        await { runCatching { scrollTo("book:b-salt-1") }.isSuccess && count("The Salt Road") > 0 }
        click("The Salt Road")
        await { count("2. Part Two") > 0 }
        scenario.onActivity { vm = ViewModelProvider(it)["b-salt-1", BookDetailViewModel::class.java] }
        val chapters = compose.onAllNodesWithText(". Part ", substring = true).fetchSemanticsNodes()
        assertEquals(listOf("1. Part One", "2. Part Two"), chapters.map { it.config[SemanticsProperties.Text].first().text })
    }

    @Test
    fun listenedMarksPlayControlsAndContinue() {
        openBook()
        if (count("Mark book unlistened") > 0) click("Mark book unlistened")   // left by another run
        await { count("Mark book listened") > 0 }
        click("Mark book listened")
        await { count("Listened") == 2 && count("Mark book unlistened") == 1 }
        click("Mark book unlistened")
        await { count("Listened") == 0 && count("Mark book listened") == 1 && ui.continueState == null }

        click("1. Part One")   // not downloaded yet: downloads, then plays
        play("Part One playing") { ui.isBookPlaying && ui.activeTrackId == "t-salt-1-1" && count("Pause") == 1 }
        assertEquals(6000.0, ui.durationMs.toDouble(), 50.0)
        click("Pause")
        play("paused") { !ui.isBookPlaying && count("Play") == 1 }
        val pausedAt = ui.positionMs
        ticker.advance(500)
        assertEquals(pausedAt, ui.positionMs)
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        play("seek to half") { ui.positionMs in 2950..3050 && count("0:03") > 0 }
        click("Back 15 s")
        play("seek back") { ui.positionMs < 50 }

        scrollTo("t-salt-1-1")
        click("Mark listened")   // chapter 1 heard: continue goes on with chapter 2
        await { ui.continueState?.trackId == "t-salt-1-2" }
        scrollTo("book-continue")
        click("Resume")
        play("Part Two playing") { ui.isBookPlaying && ui.activeTrackId == "t-salt-1-2" }
        click("Pause")
        play("paused") { !ui.isBookPlaying }
        scrollTo("t-salt-1-1")
        click("Mark unlistened")   // the first chapter unlistened leaves no progress
        await { ui.continueState == null && ui.audiobookProgress == null }
        // the backend must not hand the cleared marks back on the next pull
        runBlocking { ProgressSyncRepository(app, vm.catalogRepository, SessionRepository(app)).pullProgress() }
        val p = runBlocking { vm.catalogRepository.getProgress("b-salt-1") }
        assertTrue("$p", p == null || p.trackId == "t-salt-1-1" && p.positionMs == 0L)
        click("Mark book listened")
        scrollTo("book-actions")
        await { count("Play book") == 1 && ui.isBookListened }
        click("Play book")   // a listened book starts over from its first chapter
        play("Part One again") { ui.isBookPlaying && ui.activeTrackId == "t-salt-1-1" }
    }

    @Test
    fun downloadsDialogsAndErrors() {
        openBook()
        click("Sleep timer")
        click("15 minutes")
        await { count("Sleep in 15 min") == 1 && count("15 minutes") == 0 }
        click("Search")
        compose.onNode(hasSetTextAction()).performTextInput("two")
        await { count("1. Part One") == 0 && count("2. Part Two") == 1 }
        click("Close search")
        await { count("1. Part One") == 1 }
        click("Chapter list")
        await { count("Close") == 1 && count("1. Part One") == 2 }
        click("Close")
        await { count("Close") == 0 }

        click("Download")
        click("Download chapter")   // the sheet lists Part One first
        await { count("Remove download") == 2 && ui.tracks.count { it.localPath != null } == 1 }
        click("Remove download")
        await { count("Remove download?") == 1 && ui.removeDownloadTrack?.id == "t-salt-1-1" }
        click("Remove")
        await { count("Remove download") == 0 && ui.tracks.all { it.localPath == null } }
        click("Download whole book")
        await { count("Download") == 0 && ui.tracks.all { it.localPath != null } }
        click("Remove downloads")
        await { count("Remove download?") == 1 && ui.removeDownloadTrack == null }
        click("Remove")
        await { count("Download") == 1 && ui.tracks.all { it.localPath == null } }

        // A chapter the backend does not have: the download fails with its error, not the out-of-space dialog.
        val missing = Track("t-missing", "b-salt-1", "Missing", 3, 1000L)
        vm.downloadChapter(missing)
        await { count("The chapter could not be downloaded.") == 1 }
        assertFalse(ui.outOfSpaceDialogVisible)
        val repo = vm.catalogRepository   // tapped as a listed chapter, it fails the same way
        runBlocking { val books = repo.getBooks(); repo.replaceCatalog(books, repo.getTracksByBookIds(books.map { it.id }).values.flatten() + missing, repo.getCycles()) }
        vm.playTrack(missing)
        await { ui.playbackError == R.string.book_error_download_failed }
        assertFalse(ui.outOfSpaceDialogVisible || count("Download failed") > 0)
    }
}
