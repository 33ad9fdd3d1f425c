package com.velrator.app.components

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.velrator.app.AppTestSupport
import com.velrator.app.AppTestSupport.waitForText
import com.velrator.app.Screenshots
import com.velrator.app.ui.components.VelratorSvgAsset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Every glyph decodes through coil's SVG decoder; the library and profile screens draw with them. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GlyphsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun glyphsDecodeAndScreensDraw() {
        val loader = ImageLoader.Builder(AppTestSupport.app).components { add(SvgDecoder.Factory()) }.build()
        // coil finishes on the main looper, which this (main) thread must pump meanwhile.
        val results = VelratorSvgAsset.entries.associateWith { asset ->
            val request = ImageRequest.Builder(AppTestSupport.app).data("file:///android_asset/icons/${asset.fileName}").build()
            CoroutineScope(Dispatchers.IO).async { loader.execute(request) }
        }
        while (results.values.any { !it.isCompleted }) shadowOf(Looper.getMainLooper()).idle()
        results.forEach { (asset, result) -> assertTrue(asset.name, result.getCompleted() is SuccessResult) }
        AppTestSupport.launchSignedIn()
        compose.waitForText("The Lantern Cycle")
        shot("library")
        compose.onNodeWithText("Profile").performClick()
        compose.waitForText("Ada Reader")
        shot("profile")
    }

    /** Lets coil load the glyphs (it resumes on the paused main looper and needs draw passes), then saves the screen. */
    private fun shot(name: String) {
        repeat(40) {
            compose.runOnUiThread { Screenshots.drawScreen() }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        Screenshots.save(compose.runOnUiThread { Screenshots.drawScreen() }, name)
    }
}
