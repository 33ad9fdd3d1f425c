/*
 * Shows a picked image behind a fixed circle and lets the user drag and pinch it, then crops the
 * circle's area to JPEG bytes. The image is decoded off the main thread into state keyed by its
 * URI, and gestures update a single AvatarCropTransform, which drives both the drawing and the
 * crop, so what is seen is what is cut. On confirm, the bitmap, the frame size and the transform
 * are captured and cropped on a background dispatcher. The bytes then go to onConfirm, and
 * uploading state and errors come back in from the caller.
 */
package com.velrator.app.ui.profile

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.domain.avatar.AvatarCropTransform
import com.velrator.app.ui.theme.VelratorSans
import com.velrator.app.ui.theme.velratorAppBg
import com.velrator.app.ui.theme.velratorError
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorTeal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Upper bound for zoom; e.g. a pinch factor of 1.2 at scale 4.5 gives 5.4, which is held at 5.
 */
private const val MAX_CROP_SCALE = 5f

/**
 * Full-screen avatar crop. The image fills the frame (cover) and can be moved and scaled; the
 * circle marks what is kept. Confirm crops it with cropAvatarToJpeg (512x512 JPEG) and passes the
 * bytes to onConfirm. avatarUploadError is an already resolved message.
 */
@Composable
fun AvatarCropScreen(
    imageUri: Uri,
    avatarUploading: Boolean,
    avatarUploadError: String?,
    onCancel: () -> Unit,
    onConfirm: (ByteArray) -> Unit,
) {
    val context = LocalContext.current
    // Tied to this screen's composition, so a crop still running when the screen leaves is
    // cancelled and never reaches onConfirm.
    val scope = rememberCoroutineScope()
    // Null until decoded, or when the image cannot be read.
    val bitmap by produceState<Bitmap?>(null, imageUri) {
        // Runs again whenever imageUri changes; the loader itself switches to the IO dispatcher.
        value = AvatarImageLoader.loadBitmap(context, imageUri)
    }
    // Keyed by imageUri, so a new image starts unzoomed and centred rather than inheriting the
    // last pan and zoom.
    var transform by remember(imageUri) {
        mutableStateOf(AvatarCropTransform(scale = 1f, offsetX = 0f, offsetY = 0f))
    }
    // Pixel size of the crop frame, measured on layout and read at confirm time to size the crop.
    var frameSize by remember { mutableStateOf(IntSize.Zero) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(velratorAppBg)
            // Takes the touches, so nothing under the crop screen reacts to them.
            .pointerInput(Unit) {}
            .systemBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(R.string.profile_crop_title),
            color = velratorInk,
            fontFamily = VelratorSans,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // Clipping keeps the zoomed image inside the frame. The gesture detector is keyed by
        // imageUri, so it restarts with a new image.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clipToBounds()
                .onSizeChanged { frameSize = it }
                .pointerInput(imageUri) {
                    // Scale stays at least 1, so the image always covers the frame.
                    detectTransformGestures { _, pan, zoom, _ ->
                        transform = transform.copy(
                            scale = (transform.scale * zoom).coerceIn(1f, MAX_CROP_SCALE),
                            offsetX = transform.offsetX + pan.x,
                            offsetY = transform.offsetY + pan.y,
                        )
                    }
                },
        ) {
            bitmap?.let { image ->
                // Crop scaling around the centre plus the offsets draws the image exactly where
                // cropAvatarToJpeg expects it.
                Image(
                    bitmap = image.asImageBitmap(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            scaleX = transform.scale
                            scaleY = transform.scale
                            translationX = transform.offsetX
                            translationY = transform.offsetY
                        },
                )
            }
            // Drawn after the image, so the ring is always on top of it.
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Frame 1000x1400 px gives a 800 px diameter and a 400 px radius, centred in the
                // frame.
                drawCircle(
                    color = velratorTeal,
                    radius = cropDiameter(size.width, size.height) / 2f,
                    style = Stroke(width = 2.dp.toPx()),
                )
            }
        }
        // Shown as given, with no code mapping here.
        avatarUploadError?.let { message ->
            Text(text = message, color = velratorError, style = MaterialTheme.typography.bodySmall)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Off during an upload, so the screen cannot be left while bytes are in flight.
            OutlinedButton(
                onClick = onCancel,
                enabled = !avatarUploading,
                modifier = Modifier.weight(1f),
            ) {
                Text(stringResource(R.string.profile_crop_cancel))
            }
            // The bitmap, size and transform are copied before launching, so a gesture made while
            // the crop runs does not change what is cut. With no decoded image the tap does
            // nothing, and the button is off in that case anyway.
            Button(
                onClick = {
                    val image = bitmap
                    val width = frameSize.width.toFloat()
                    val height = frameSize.height.toFloat()
                    val cropTransform = transform
                    if (image != null) {
                        scope.launch {
                            val bytes = withContext(Dispatchers.Default) {
                                // CPU-bound bitmap work, so it runs on the Default dispatcher; the
                                // same cropDiameter as the drawn circle keeps the cut matching the
                                // ring.
                                cropAvatarToJpeg(image, width, height, cropDiameter(width, height), cropTransform)
                            }
                            // Back on the composition's scope, so the callback runs on the main
                            // thread.
                            onConfirm(bytes)
                        }
                    }
                },
                enabled = bitmap != null && !avatarUploading,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = velratorTeal, contentColor = velratorAppBg),
            ) {
                // While uploading, the label is replaced by a small spinner, with the button's
                // size unchanged.
                if (avatarUploading) {
                    CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
                } else {
                    Text(stringResource(R.string.profile_crop_confirm))
                }
            }
        }
    }
}

// The kept circle spans 80% of the frame's shorter side.
private fun cropDiameter(width: Float, height: Float): Float = minOf(width, height) * 0.8f
