/*
 * Draws a circular avatar: a teal disc clipped to a circle with the name's initial centred on it.
 * When a URL is given, the loaded image is stacked over the initial inside the same clip.
 */
package com.velrator.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.velrator.app.ui.theme.VelratorSans
import com.velrator.app.ui.theme.velratorAppBg
import com.velrator.app.ui.theme.velratorTeal

/**
 * Round avatar: the image at imageUrl over the name's initial, which shows while the image loads
 * or when there is none.
 */
@Composable
fun SocialAvatarPreview(
    name: String,
    imageUrl: String?,
    size: Dp,
) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(velratorTeal),
        contentAlignment = Alignment.Center,
    ) {
        // The initial is the first character after trimming, upper-cased, so a blank name gives
        // empty text on a plain disc. The font size is 42% of the diameter: 40 dp gives 16.8 sp.
        Text(
            text = name.trim().take(1).uppercase(),
            color = velratorAppBg,
            fontFamily = VelratorSans,
            fontWeight = FontWeight.Bold,
            fontSize = (size.value * 0.42f).sp,
        )
        // Declared after the text so it draws on top. matchParentSize fills the box, and the box's
        // clip keeps the cropped image round.
        if (imageUrl != null) {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize(),
            )
        }
    }
}
