/*
 * Drives the sign-in screen of MainActivity through Compose finders: an empty password, then a
 * refused one, then the accepted one, after which the shell's Library and Profile tabs are checked
 * for selection and content. Every attempt shares the one activity the rule starts, so each
 * sign-in types over what the previous attempt left in the fields.
 */
package com.velrator.app.auth

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrator.app.AppTestSupport.waitForText
import com.velrator.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** Sign-in: errors for an empty field and a wrong password; the right one opens the shell; tabs switch. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Fields are found by label text together with a settable-text action, so the Sign in button
     * is never matched; replacement rather than input clears the earlier value.
     */
    private fun signIn(email: String, password: String) = with(compose) {
        onNode(hasSetTextAction() and hasText("Email")).performTextReplacement(email)
        onNode(hasSetTextAction() and hasText("Password")).performTextReplacement(password)
        onNodeWithText("Sign in").performClick()
    }

    @Test
    fun signInErrorsThenShellTabs() = with(compose) {
        signIn("reader@velrator.test", "")
        onNodeWithText("Enter your email and password.").assertExists()
        signIn("reader@velrator.test", "wrong-pass")
        // The refusal needs a round trip to the backend, so the test waits for the text, while the
        // empty-field error above is checked at once.
        waitForText("Wrong email or password.")
        signIn("reader@velrator.test", "listen123")
        waitForText("Search books and cycles")
        onNode(isSelectable() and hasText("Library")).assertIsSelected()
        onNode(isSelectable() and hasText("Profile")).performClick()
        waitForText("reader@velrator.test")
        onNodeWithText("Search books and cycles").assertDoesNotExist()
        onNode(isSelectable() and hasText("Library")).performClick().assertIsSelected()
        waitForText("Search books and cycles")
    }
}
