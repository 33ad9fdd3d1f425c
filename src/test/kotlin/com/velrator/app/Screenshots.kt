/*
 * Produces PNG images of the whole screen in Robolectric tests. windowRoots lists the attached
 * root views from WindowManagerGlobal. drawView renders each root into a bitmap of its own size,
 * using Robolectric's hardware screenshot path through reflection when it is available. drawScreen
 * stacks those bitmaps at their screen positions on one black bitmap, which save writes out.
 */
package com.velrator.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.WindowManagerGlobal
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Method

/**
 * Screenshots under Robolectric NATIVE graphics.  compose-ui-test's captureToImage() waits for a
 * frame-commit / draw pass that Robolectric never runs (times out after 2 s), so the window root
 * views are drawn directly onto a bitmap instead.
 *
 * Each root is drawn the way Robolectric's PixelCopy does it (HardwareRenderingScreenshot: the view's
 * RenderNode through a HardwareRenderer into an ImageReader), so that canvases report
 * isHardwareAccelerated() and RenderEffects apply -- haze's hazeEffect() blurs with a RenderEffect on a
 * hardware canvas, but on a plain software Canvas it falls back to RenderScript, which Robolectric does not
 * implement (NullPointerException "getSurface(...) must not be null").  Software View.draw() is the fallback.
 */
object Screenshots {
    /**
     * Created when the object is first used; the screenshot.dir system property overrides the
     * default folder.
     */
    private val dir = File(System.getProperty("screenshot.dir") ?: "target/screenshots").apply { mkdirs() }

    /** org.robolectric.shadows.HardwareRenderingScreenshot.canTakeScreenshot / takeScreenshot (package-private) */
    private val hardware: Pair<Method, Method>? = runCatching {
        // Any lookup failure is caught and hardware becomes null, so drawView then uses View.draw
        // for every view.
        val c = Class.forName("org.robolectric.shadows.HardwareRenderingScreenshot")
        c.getDeclaredMethod("canTakeScreenshot", View::class.java).apply { isAccessible = true } to
            c.getDeclaredMethod("takeScreenshot", View::class.java, Bitmap::class.java).apply { isAccessible = true }
    }.getOrNull()

    /** one view drawn into a new bitmap of its size: hardware rendering where Robolectric can, else View.draw */
    fun drawView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val hw = hardware
        // Both methods are static, hence the null receiver. The hardware path is used only when
        // canTakeScreenshot returns true for this view.
        if (hw != null && hw.first.invoke(null, view) as Boolean) {
            hw.second.invoke(null, view, bitmap)
        } else {
            view.draw(Canvas(bitmap))
        }
        return bitmap
    }

    /** every window's root view (activity, dialogs, popups), bottom-most first */
    fun windowRoots(): List<View> {
        val wmg = WindowManagerGlobal.getInstance()
        // Detached roots are dropped, and the result keeps the window manager's order.
        return wmg.viewRootNames.mapNotNull { wmg.getRootView(it) }.filter { it.isAttachedToWindow }
    }

    /** draws all windows, composited at their screen positions, and returns the bitmap */
    fun drawScreen(): Bitmap {
        val roots = windowRoots()
        check(roots.isNotEmpty()) { "no windows" }
        // The canvas reaches the furthest right and bottom edges: an activity of 1080 by 2400 at
        // 0,0 plus a 900 by 600 dialog at 90,800 gives 1080 by 2400.
        val width = roots.maxOf { it.locationOnScreen().first + it.width }
        val height = roots.maxOf { it.locationOnScreen().second + it.height }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Areas that no window covers stay black.
        canvas.drawColor(Color.BLACK)
        // Later roots draw over earlier ones.
        for (root in roots) {
            val (x, y) = root.locationOnScreen()
            canvas.drawBitmap(drawView(root), x.toFloat(), y.toFloat(), null)
        }
        return bitmap
    }

    fun save(bitmap: Bitmap, name: String): File {
        val file = File(dir, "$name.png")
        // Overwrites any earlier file of the same name. A false result from compress fails the
        // test, and the stream is closed either way.
        FileOutputStream(file).use { out ->
            check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) { "PNG encoding failed" }
        }
        return file
    }

    private fun View.locationOnScreen(): Pair<Int, Int> {
        val loc = IntArray(2)
        getLocationOnScreen(loc)
        return loc[0] to loc[1]
    }
}
