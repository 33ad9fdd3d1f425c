/*
 * UI tests of the library screen with all app HTTP traffic routed through a local relay set as the
 * default ProxySelector, so a test can slow responses or cut the backend off. The relay accepts on
 * a free port and, unless it is down, opens a socket to the backend and copies bytes both ways on
 * two daemon threads: requests pass unchanged, while responses get a Connection: close header and
 * are slowed by delayMs. Tests relaunch MainActivity with the relay down to check the stored
 * offline library and the offline download errors.
 */
package com.velrator.app.library

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrator.app.AppTestSupport.app
import com.velrator.app.AppTestSupport.launchSignedIn
import com.velrator.app.AppTestSupport.waitForText
import com.velrator.app.MainActivity
import java.io.*
import java.net.*
import kotlin.concurrent.thread
import kotlin.text.Charsets.ISO_8859_1 as L1
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Library load, search, cycles, music downloads and the library's error paths, from the screen, against the stub. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h2400dp")
class LibraryScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * One relay per test instance, so each test gets its own server socket, closed in unproxy.
     */
    private val relay = Relay()
    /**
     * Kept so unproxy can put the previous selector back.
     */
    private val oldProxy = ProxySelector.getDefault()

    /** All app traffic goes through this relay to the stub: it can slow the answers or hang up (backend down). */
    private class Relay : ProxySelector() {
        // Read by relay threads on each accept and each copy pass, hence @Volatile; once set, new
        // connections are closed at once and running pipes stop.
        @Volatile var down = false
        @Volatile var delayMs = 0L
        // Port 0 lets the system pick a free port, which select hands out.
        val server = ServerSocket(0)
        init {
            thread(isDaemon = true) {
                // Client-to-backend bytes go unthrottled (slow 0), backend-to-client bytes take
                // the delay (slow 1); the loop ends when accept throws after unproxy closes the
                // socket, and runCatching swallows that.
                runCatching { while (true) server.accept().let { c -> if (down) c.close() else Socket("127.0.0.1", 18080).let { pipe(c, it, 0); pipe(it, c, 1) } } }
            }
        }
        /** One request per connection ("Connection: close"): a cancelled, half-read answer is never reused. */
        private fun pipe(from: Socket, to: Socket, slow: Int) = thread(isDaemon = true) {
            runCatching {
                val b = ByteArray(2048)
                var n = from.getInputStream().read(b)
                // On the response side only, the header is inserted after the first CRLF, the end
                // of the status line; ISO-8859-1 maps each byte to one char and back unchanged,
                // and n is set to 0 so the loop's first write sends nothing before reading on.
                if (slow == 1 && n > 0) to.getOutputStream().write(String(b, 0, n, L1).replaceFirst("\r\n", "\r\nConnection: close\r\n").toByteArray(L1)).also { n = 0 }
                // Each chunk waits slow × delayMs, so only response bytes are slowed; end of
                // stream (-1) or down ends the loop.
                while (!down && n >= 0) { Thread.sleep(slow * delayMs); to.getOutputStream().write(b, 0, n); n = from.getInputStream().read(b) }
            }
            // Both sockets close either way, which also ends the opposite pipe's blocked read.
            from.close(); to.close()
        }
        // Every URI, the backend's included, goes to the relay as an HTTP proxy.
        override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", server.localPort)))
        override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
    }

    @Before fun proxy() = ProxySelector.setDefault(relay)
    @After fun unproxy() { ProxySelector.setDefault(oldProxy); relay.server.close() }

    /**
     * Substring match, so short texts such as "Offline" or "% listened" find longer labels.
     */
    private fun has(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !has(text) }
    private fun click(text: String) = compose.onAllNodesWithText(text)[0].performClick()
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * A row button is matched by its label and a parent that holds the row's title, so one track's
     * Download is told apart from the others.
     */
    private fun rowButton(label: String, row: String) = compose.onAllNodes(hasText(label) and hasParent(hasText(row)))
    private fun waitRow(label: String, row: String) = compose.waitUntil(10_000) { rowButton(label, row).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Counts files under filesDir/downloads, subfolders included.
     */
    private fun localFiles() = File(app.filesDir, "downloads").walk().count { it.isFile }

    @Test
    fun loadsFromBackend_thenStoredCatalogOfflineWithNotice() {
        launchSignedIn().use {
            compose.waitForText("The Lantern Cycle")
            compose.onNodeWithText("The Salt Road").assertExists()
            compose.onNodeWithText("The Last Lantern").assertExists()
            assert(!has("Offline"))
        }
        // With the relay down, the second launch can show only what the first one stored.
        relay.down = true
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Offline: showing your stored library.")
            compose.onNodeWithText("The Lantern Cycle").assertExists()
            compose.onNodeWithText("The Salt Road").assertExists()
        }
    }

    @Test
    fun searchFilterAndSortChangeTheList() {
        launchSignedIn().use {
            compose.waitForText("The Salt Road")
            compose.onNode(hasSetTextAction()).performTextInput("salt")
            waitGone("The Lantern Cycle")
            compose.onNodeWithText("The Salt Road").assertExists()
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.waitForText("The Lantern Cycle")
            click("Downloaded") // nothing is downloaded
            waitGone("The Salt Road")
            click("All")
            compose.waitForText("The Salt Road")
            for ((sort, saltFirst) in listOf("Author" to true, "Title" to false)) {
                click("Filter"); click(sort); click("Done")
                compose.waitUntil { !has("Filter and sort") }
                // Author sort puts The Salt Road above The Lantern Keeper, Title sort below it;
                // the sort name is the failure message.
                assertEquals(sort, saltFirst, top("The Salt Road") < top("The Lantern Keeper"))
            }
        }
    }

    @Test
    fun cycleScreenBooksInOrder_toggleListened_back() {
        launchSignedIn().use {
            compose.waitForText("The Lantern Cycle")
            click("The Lantern Cycle")
            compose.waitForText("Back")
            val tops = listOf("The Lantern Keeper", "The Lantern Thief", "The Last Lantern").map(::top)
            // The books sit top to bottom in cycle order.
            assertEquals(tops.sorted(), tops)
            // Clicked only when the cycle is not already marked listened.
            if (has("Mark listened")) click("Mark listened")
            compose.waitForText("Mark unlistened")
            compose.waitForText("100% listened")
            click("Back")
            compose.waitForText("The Salt Road")
            compose.onNodeWithText("100% listened").assertExists()
            click("The Lantern Cycle")
            click("Mark unlistened")
            compose.waitForText("Mark listened")
            assert(!has("% listened"))
        }
    }

    @Test
    fun cycleDownloadRemove_progressOnCardAndCancel() {
        launchSignedIn().use {
            compose.waitForText("The Lantern Cycle")
            click("The Lantern Cycle"); click("Download cycle")
            compose.waitForText("Remove downloads")
            // The whole cycle is seven track files.
            compose.waitUntil(10_000) { localFiles() == 7 && !has("Download cycle") }
            click("Remove downloads")
            compose.waitForText("Download cycle")
            assertEquals(0, localFiles())
            relay.delayMs = 40
            click("Download cycle"); click("Back")
            compose.waitForText("Downloading 33%") // on the card, after the first of three books
            compose.onNodeWithText("Preparing").assertExists()
            click("Cancel")
            waitGone("Downloading")
            // Files fetched before the cancel stay: at least the first book's, fewer than the full
            // seven.
            assert(!has("Preparing") && localFiles() in 3..6) { "${localFiles()}" }
        }
    }

    @Test
    fun musicDownloadOneAllDelete_offlineListsDownloadedOnly() {
        launchSignedIn().use {
            compose.waitForText("The Lantern Cycle")
            click("Music")
            compose.waitForText("Beacon")
            rowButton("Download", "Low Water")[0].performClick()
            waitRow("Delete download", "Low Water")
            relay.delayMs = 20
            click("Download all")
            compose.waitForText("Downloading 2 of 5") // counts start at the one already downloaded
            relay.delayMs = 0
            // The delay is lifted so the rest finishes within the 20 s wait.
            compose.waitForText("All tracks downloaded", 20_000)
            rowButton("Delete download", "Static")[0].performClick()
            waitRow("Download", "Static")
            compose.onNodeWithText("Download all").assertExists()
        }
        relay.down = true
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Offline:")
            click("Music")
            compose.waitForText("Beacon")
            // Offline, the music list shows only tracks still on disk: Static was deleted, Low
            // Water kept.
            assert(!has("Static") && has("Low Water"))
        }
    }

    @Test
    fun failedDownloadsShowThePlaybackError() {
        launchSignedIn().use {
            compose.waitForText("The Lantern Cycle")
            relay.down = true
            click("The Lantern Cycle"); click("Download cycle"); click("Back")
            // The download error shows on the library after leaving the cycle screen.
            compose.waitForText("You are offline. Connect to download.")
            click("Music")
            compose.waitForText("Beacon")
            // The error is not carried over into the music tab.
            assert(!has("You are offline"))
            rowButton("Download", "Beacon")[0].performClick()
            compose.waitForText("You are offline. Connect to download.")
            assertEquals(0, localFiles())
        }
    }
}
