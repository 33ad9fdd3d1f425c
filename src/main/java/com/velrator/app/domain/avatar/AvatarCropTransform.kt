package com.velrator.app.domain.avatar

import kotlin.math.max

/**
 * The user's zoom on top of the cover scale, and the pan in container coordinates.
 */
data class AvatarCropTransform(
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
)

/**
 * The scale at which the image covers the whole container.
 */
fun avatarCoverScale(imageWidth: Int, imageHeight: Int, containerWidth: Float, containerHeight: Float): Float =
    max(containerWidth / imageWidth, containerHeight / imageHeight)
