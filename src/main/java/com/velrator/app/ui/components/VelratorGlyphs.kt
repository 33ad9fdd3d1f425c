/*
 * Draws the app's small icons in Compose. Most glyphs load an SVG from the app's assets through
 * Coil and show it as a one-color Material Icon; each public function only picks the asset and a
 * default color and size. The two skip glyphs are drawn by hand on a Canvas instead, as a rounded
 * bar plus a triangle. Their shapes are placed by fractions of the canvas, so they scale with
 * whatever size is passed. In every glyph the requested size is applied through Modifier.size
 * after the caller's modifier.
 */
package com.velrator.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.velrator.app.ui.theme.velratorAmber
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted

@Composable
private fun VelratorSvgGlyph(
    asset: VelratorSvgAsset,
    modifier: Modifier = Modifier,
    color: Color,
    iconSize: Dp
) {
    val context = LocalContext.current
    // rememberAsyncImagePainter keeps the painter across recompositions rather than starting a new
    // request on each one.
    val painter = rememberAsyncImagePainter(
        ImageRequest.Builder(context)
            .data("file:///android_asset/icons/${asset.fileName}")
            .decoderFactory(SvgDecoder.Factory())
            .build()
    )

    // A null contentDescription marks the icon as decorative for accessibility. The tint replaces
    // the SVG's own colors with the single color that was passed in.
    Icon(
        painter = painter,
        contentDescription = null,
        modifier = modifier.size(iconSize),
        tint = color
    )
}

/**
 * Wrappers like this differ only in asset, default color and default size. Search, Overflow and
 * ChevronRight default to 18dp, where most glyphs use 20dp.
 */
@Composable
fun SearchGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 18.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Search, modifier, color, size)
}

@Composable
fun FilterGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Filter, modifier, color, size)
}

@Composable
fun MailGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Mail, modifier, color, size)
}

@Composable
fun OverflowGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 18.dp
) {
    // The overflow glyph is backed by the MoreVertical asset.
    VelratorSvgGlyph(VelratorSvgAsset.MoreVertical, modifier, color, size)
}

@Composable
fun QueueGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Queue, modifier, color, size)
}

@Composable
fun LibraryGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Library, modifier, color, size)
}

@Composable
fun PlayerGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Player, modifier, color, size)
}

@Composable
fun DownloadGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Download, modifier, color, size)
}

@Composable
fun ProfileGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Profile, modifier, color, size)
}

@Composable
fun CheckCircleGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.CheckCircle, modifier, color, size)
}

/**
 * Drawn on a Canvas rather than loaded as an SVG. Its default is 22dp, larger than most glyphs.
 */
@Composable
fun SkipPreviousGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 22.dp
) {
    Canvas(modifier = modifier.size(size)) {
        // this.size is the DrawScope's size in pixels. A bare size would resolve to the Dp
        // parameter, which shadows the receiver's property.
        val barWidth = this.size.width * 0.10f
        val barHeight = this.size.height * 0.56f
        // The bar is 56% of the height, so centering leaves 22% above and below it. At 100px the
        // bar spans y 22 to 78.
        val barTop = (this.size.height - barHeight) / 2f

        // The bar spans x 14% to 24% of the width. Its corner radius is half the bar width, which
        // fully rounds both ends.
        drawRoundRect(
            color = color,
            topLeft = Offset(this.size.width * 0.14f, barTop),
            size = Size(barWidth, barHeight),
            cornerRadius = CornerRadius(barWidth / 2f, barWidth / 2f)
        )

        val left = Path().apply {
            // Inside Path().apply, this is the Path, so the qualified label is needed to reach the
            // canvas size. The triangle's base is at 76%, its tip at 34% and its height runs from
            // 20% to 80%. That leaves a 10% gap after the bar.
            moveTo(this@Canvas.size.width * 0.76f, this@Canvas.size.height * 0.20f)
            lineTo(this@Canvas.size.width * 0.34f, this@Canvas.size.height * 0.50f)
            lineTo(this@Canvas.size.width * 0.76f, this@Canvas.size.height * 0.80f)
            close()
        }
        drawPath(left, color)
    }
}

/**
 * Horizontal mirror of SkipPreviousGlyph about the center, with the same sizes and proportions.
 */
@Composable
fun SkipNextGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 22.dp
) {
    Canvas(modifier = modifier.size(size)) {
        val barWidth = this.size.width * 0.10f
        val barHeight = this.size.height * 0.56f
        val barTop = (this.size.height - barHeight) / 2f

        // The bar spans x 76% to 86% of the width, the mirror of 14% to 24%.
        drawRoundRect(
            color = color,
            topLeft = Offset(this.size.width * 0.76f, barTop),
            size = Size(barWidth, barHeight),
            cornerRadius = CornerRadius(barWidth / 2f, barWidth / 2f)
        )

        val right = Path().apply {
            // Base at 24%, tip at 66%, so the 10% gap before the bar matches the previous glyph's
            // gap.
            moveTo(this@Canvas.size.width * 0.24f, this@Canvas.size.height * 0.20f)
            lineTo(this@Canvas.size.width * 0.66f, this@Canvas.size.height * 0.50f)
            lineTo(this@Canvas.size.width * 0.24f, this@Canvas.size.height * 0.80f)
            close()
        }
        drawPath(right, color)
    }
}

@Composable
fun ChevronLeftGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.ChevronLeft, modifier, color, size)
}

@Composable
fun ChevronRightGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 18.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.ChevronRight, modifier, color, size)
}

@Composable
fun StorageGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Storage, modifier, color, size)
}

@Composable
fun SyncGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Sync, modifier, color, size)
}

@Composable
fun LockGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Lock, modifier, color, size)
}

@Composable
fun WarningGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorAmber,
    size: Dp = 20.dp
) {
    // Warning is the only glyph that defaults to the amber color.
    VelratorSvgGlyph(VelratorSvgAsset.Warning, modifier, color, size)
}

@Composable
fun PlayGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Play, modifier, color, size)
}

@Composable
fun PauseGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorInk,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Pause, modifier, color, size)
}

@Composable
fun EyeGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.Eye, modifier, color, size)
}

@Composable
fun EyeOffGlyph(
    modifier: Modifier = Modifier,
    color: Color = velratorMuted,
    size: Dp = 20.dp
) {
    VelratorSvgGlyph(VelratorSvgAsset.EyeOff, modifier, color, size)
}
