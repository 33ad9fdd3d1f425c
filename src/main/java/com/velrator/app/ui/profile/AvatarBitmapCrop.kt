/*
 * Renders the circular crop a user sees over a scaled, panned image into a square JPEG. The
 * image's drawn size and top-left corner are rebuilt from the avatarCoverScale factor and the
 * transform's scale and offsets. Each output pixel is then traced back through the crop circle to
 * one source pixel by nearest-neighbour lookup.
 */
package com.velrator.app.ui.profile

import android.graphics.Bitmap
import com.velrator.app.domain.avatar.AvatarCropTransform
import com.velrator.app.domain.avatar.avatarCoverScale
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * Crops the on-screen circular region into a square JPEG byte array.
 * Offsets are in the container's coordinate space.
 */
fun cropAvatarToJpeg(
    bitmap: Bitmap,
    containerWidth: Float,
    containerHeight: Float,
    cropDiameter: Float,
    transform: AvatarCropTransform,
    outputSize: Int = 512,
    quality: Int = 85,
): ByteArray {
    // Non-positive sizes are rejected with IllegalArgumentException before the output bitmap is
    // allocated.
    require(containerWidth > 0f && containerHeight > 0f && cropDiameter > 0f) { "Invalid crop container" }

    val cover = avatarCoverScale(
        bitmap.width,
        bitmap.height,
        containerWidth,
        containerHeight,
    )
    val drawW = bitmap.width * cover * transform.scale
    val drawH = bitmap.height * cover * transform.scale
    // The image is centred in the container before the offsets are added, so a zero offset leaves
    // it centred.
    val baseLeft = (containerWidth - drawW) / 2f
    val baseTop = (containerHeight - drawH) / 2f
    val imgLeft = baseLeft + transform.offsetX
    val imgTop = baseTop + transform.offsetY
    val cropCx = containerWidth / 2f
    val cropCy = containerHeight / 2f
    val radius = cropDiameter / 2f

    val out = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888)
    val pixels = IntArray(outputSize * outputSize)
    for (y in 0 until outputSize) {
        for (x in 0 until outputSize) {
            // Each output pixel centre maps into a cropDiameter-wide square centred in the
            // container; with outputSize 512, x = 0 lands about 0.499 diameters left of centre.
            val sx = ((x + 0.5f) / outputSize - 0.5f) * cropDiameter + cropCx
            val sy = ((y + 0.5f) / outputSize - 0.5f) * cropDiameter + cropCy
            val dx = sx - cropCx
            val dy = sy - cropCy
            if (dx * dx + dy * dy > radius * radius) {
                pixels[y * outputSize + x] = 0
            } else {
                val u = (sx - imgLeft) / drawW
                val v = (sy - imgTop) / drawH
                // A u or v outside 0 to 1 means the crop reaches past the image, and the clamp
                // repeats the nearest edge pixel.
                val ix = (u * bitmap.width).roundToInt().coerceIn(0, bitmap.width - 1)
                val iy = (v * bitmap.height).roundToInt().coerceIn(0, bitmap.height - 1)
                pixels[y * outputSize + x] = bitmap.getPixel(ix, iy)
            }
        }
    }
    out.setPixels(pixels, 0, outputSize, 0, 0, outputSize, outputSize)
    return ByteArrayOutputStream().use { stream ->
        out.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        out.recycle()
        stream.toByteArray()
    }
}
