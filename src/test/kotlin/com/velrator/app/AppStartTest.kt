/*
 * Starts the real app under Robolectric with native graphics and no stored session. It checks that
 * the sign-in heading text is in the tree and saves the drawn screen as start.png.
 */
package com.velrator.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The start: the app's own Application and MainActivity, no session stored -> the sign-in screen. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsSignInScreen() {
        compose.onNodeWithText("Sign in to Velrator").assertExists()
        // Drawing runs on the UI thread because it touches live views.
        Screenshots.save(compose.runOnUiThread { Screenshots.drawScreen() }, "start")
    }
}
