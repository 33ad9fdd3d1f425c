/*
 * Helpers that put the app into a signed-in state before launch and wait for text in Compose
 * tests. signIn must finish before MainActivity starts, so that the activity finds the stored
 * session.
 */
package com.velrator.app

import android.app.Application
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.velrator.app.data.remote.AuthRepository
import com.velrator.app.data.remote.SessionRepository
import kotlinx.coroutines.runBlocking

/** Test host helpers: the app under test is always the real VelratorApplication + MainActivity. */
object AppTestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Signs in against the running backend stand-in (stubs/) and stores the session, as the sign-in screen would. */
    fun signIn(email: String = "reader@velrator.test", password: String = "listen123") {
        // Blocks the test thread until login finishes. The repositories are built fresh on the
        // application context.
        runBlocking { AuthRepository(app, SessionRepository(app)).login(email, password) }
    }

    /** Signs in first, then starts MainActivity: the app opens on its shell with the stored session. */
    fun launchSignedIn(email: String = "reader@velrator.test", password: String = "listen123"): ActivityScenario<MainActivity> {
        signIn(email, password)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Polls for any node whose text contains the string. ComposeTestRule.waitUntil throws if none
     * appears within the timeout, which defaults to 10 s.
     */
    fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) =
        waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}
