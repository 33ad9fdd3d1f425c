/*
 * Builds a dark Material 3 theme from the app's colour constants and one font family, and
 * re-exports some colours under lower-case names. The theme composable installs the fixed colour
 * scheme and typography. It then sets the default content colour, so text and icons inside it use
 * the ink colour unless they pass their own.
 */
package com.velrator.app.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.velrator.app.R

// Lower-case names read by the screens; plain vals so non-composable code can read them too.
val velratorInk: Color = VelratorInk
val velratorMuted: Color = VelratorMuted
val velratorAmber: Color = VelratorAmber
val velratorTeal: Color = VelratorTeal
val velratorError: Color = VelratorError
val velratorAppBg: Color = VelratorAppBg
val velratorSurface: Color = VelratorSurface

/**
 * One font resource backs every weight and style. Screens that set fontFamily themselves also use
 * this family directly.
 */
val VelratorSans: FontFamily = FontFamily(Font(R.font.velrator_sans))

/**
 * Every on-colour for a filled role (primary, secondary, tertiary, error) is the app background,
 * so text on those fills uses the dark tone.
 */
private val VelratorColorScheme = darkColorScheme(
    primary = VelratorTeal,
    onPrimary = VelratorAppBg,
    secondary = VelratorAmber,
    onSecondary = VelratorAppBg,
    tertiary = VelratorGreen,
    onTertiary = VelratorAppBg,
    background = VelratorAppBg,
    onBackground = VelratorInk,
    surface = VelratorSurface,
    onSurface = VelratorInk,
    surfaceVariant = VelratorSurfaceMuted,
    onSurfaceVariant = VelratorMuted,
    surfaceContainerHigh = VelratorSheetBg,
    outline = VelratorBorder,
    error = VelratorError,
    onError = VelratorAppBg,
)

/**
 * Starts from the default Material 3 typography and keeps each style's size, weight and spacing,
 * swapping only the font family.
 */
private val VelratorTypography = Typography().run {
    Typography(
        displayLarge = displayLarge.copy(fontFamily = VelratorSans),
        displayMedium = displayMedium.copy(fontFamily = VelratorSans),
        displaySmall = displaySmall.copy(fontFamily = VelratorSans),
        headlineLarge = headlineLarge.copy(fontFamily = VelratorSans),
        headlineMedium = headlineMedium.copy(fontFamily = VelratorSans),
        headlineSmall = headlineSmall.copy(fontFamily = VelratorSans),
        titleLarge = titleLarge.copy(fontFamily = VelratorSans),
        titleMedium = titleMedium.copy(fontFamily = VelratorSans),
        titleSmall = titleSmall.copy(fontFamily = VelratorSans),
        bodyLarge = bodyLarge.copy(fontFamily = VelratorSans),
        bodyMedium = bodyMedium.copy(fontFamily = VelratorSans),
        bodySmall = bodySmall.copy(fontFamily = VelratorSans),
        labelLarge = labelLarge.copy(fontFamily = VelratorSans),
        labelMedium = labelMedium.copy(fontFamily = VelratorSans),
        labelSmall = labelSmall.copy(fontFamily = VelratorSans),
    )
}

/** Dark only: the Velrator text colours are light tones meant for the dark fills. */
@Composable
fun VelratorTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = VelratorColorScheme, typography = VelratorTypography) {
        // Overrides MaterialTheme's default content colour, so plain Text and Icon calls get the
        // ink colour without naming it.
        CompositionLocalProvider(LocalContentColor provides VelratorInk, content = content)
    }
}
