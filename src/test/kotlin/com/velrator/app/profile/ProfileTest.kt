/*
 * UI tests of the Profile tab for a signed-in critic account, checked against the backend: a
 * display name save, the password form's two local errors then a change confirmed by a fresh
 * login, an avatar picked, cropped and uploaded as a 512×512 JPEG, and deleting all downloads from
 * Storage. The @After step puts the display name and password back, so the next @Before sign-in
 * still works. The ProfileViewModel is taken lazily from the running activity, so checks read the
 * same state the screen shows.
 */
package com.velrator.app.profile

import android.graphics.*
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velrator.app.*
import com.velrator.app.AppTestSupport.app
import com.velrator.app.AppTestSupport.waitForText
import com.velrator.app.data.remote.*
import com.velrator.app.ui.profile.ProfileViewModel
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowToast

/** Profile as critic (Ben Critic): name, display name, password errors/success, avatar crop+upload, storage delete-all. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1400dp")
class ProfileTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * A new repository on each access, reading the stored session.
     */
    private val sessions get() = SessionRepository(app)
    /**
     * Fetched once from the activity's ViewModelStore, so it is the instance the screen uses.
     */
    private val vm by lazy { var v: ProfileViewModel? = null; scenario.onActivity { v = ViewModelProvider(it)[ProfileViewModel::class.java] }; v!! }

    @Before fun start() { scenario = AppTestSupport.launchSignedIn("critic@velrator.test", "review456") }
    @After fun restore() = runBlocking {
        ProfileSyncRepository(app, sessions).updateDisplayName("Ben Critic")
        AuthRepository(app, sessions).changePassword("review456")
    }

    private fun field(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    private fun tab(name: String) = compose.onNode(isSelectable() and hasText(name)).performClick()
    // Main-looper posts from IO threads run only when the looper is idled.
    private fun until(c: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); c() }

    @Test
    fun accountSettings() = with(compose) {
        tab("Profile")
        waitForText("Ben Critic")
        onNodeWithText("Account").performClick()
        field("Display name", "Ben Critic Two")
        onNodeWithText("Save profile").performClick()
        // The save is confirmed by fetching the profile from the backend, not by reading the
        // screen.
        until { runBlocking { ProfileSyncRepository(app, sessions).fetchProfile() }.displayName == "Ben Critic Two" }

        val change = { a: String, b: String ->
            field("New password", a); field("Confirm password", b); onNodeWithText("Change password").performClick() }
        change("longenough1", "longenough2")
        onNodeWithText("The passwords do not match.").assertExists()
        change("short", "short")
        onNodeWithText("The password is too short.").assertExists()
        change("longenough1", "longenough1")
        until { ShadowToast.getTextOfLatestToast() == "Password changed" }
        // A login with the new password shows the change reached the backend; restore sets it
        // back.
        runBlocking { AuthRepository(app, sessions).login("critic@velrator.test", "longenough1") }

        // The picker's result goes through the app's own path: onAvatarPicked opens the crop screen.
        val png = File(app.cacheDir, "pick.png")
        // A 300×200 PNG, not square, so the stored avatar's square size comes from the crop.
        png.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val before = vm.uiState.value.avatarUrl
        // runOnIdle calls the ViewModel on the main thread once Compose is idle.
        runOnIdle { vm.onAvatarPicked(Uri.fromFile(png)) }
        until { runCatching { onNodeWithText("Use photo").assertIsEnabled() }.isSuccess }  // once decoded
        onNodeWithText("Use photo").performClick()
        // A cleared crop URI means the crop screen closed after the upload.
        until { vm.uiState.value.avatarCropUri == null }
        val url = vm.uiState.value.avatarUrl!!
        assertNotEquals(before, url)
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val bytes = URL(url).readBytes()
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        // Decoding bounds reads only the header: the served avatar is a 512×512 JPEG whatever the
        // 300×200 source.
        assertEquals(listOf(512, 512, "image/jpeg"), listOf(opts.outWidth, opts.outHeight, opts.outMimeType))
        onNodeWithText("Move and scale your photo").assertDoesNotExist()
    }

    private fun music() = with(compose) {
        waitForText("Music"); onNodeWithText("Music").performClick(); waitForText("Low Water") }

    @Test
    fun storageDeleteAll() = with(compose) {
        music()
        // The first Download button among the music rows.
        onAllNodes(hasText("Download") and hasClickAction())[0].performClick()
        waitForText("Delete download")
        tab("Profile")
        onNodeWithText("Storage").performClick()
        until { vm.uiState.value.storageUsedBytes > 0 }
        onNodeWithText("Delete all downloads").assertIsEnabled().performClick()
        onNodeWithText("Delete all downloads?").assertExists()
        // The last match is the dialog's confirm button; the first is the Storage button that
        // opened it.
        onAllNodesWithText("Delete all downloads").onLast().performClick()
        until { vm.uiState.value.storageUsedBytes == 0L }
        onNodeWithText("Delete all downloads").assertIsNotEnabled()
        tab("Library")
        music()
        // Back in the library, the music rows no longer offer Delete download.
        until { onAllNodesWithText("Delete download").fetchSemanticsNodes().isEmpty() }
    }
}
