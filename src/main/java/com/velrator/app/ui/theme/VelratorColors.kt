package com.velrator.app.ui.theme

import androidx.compose.ui.graphics.Color

// --- Background & surfaces ---
val VelratorInk: Color = Color(0xFFF8FAFC)        // Primary text
val VelratorMuted: Color = Color(0xFF94A3B8)       // Secondary text
val VelratorFaint: Color = Color(0xFF64748B)       // Tertiary / disabled
/**
 * The text colors above are light tones, so they read only against dark fills like this one and
 * the surfaces below.
 */
val VelratorAppBg: Color = Color(0xFF020617)       // App background
val VelratorSheetBg: Color = Color(0xFF162032)     // Bottom sheet background
val VelratorSurface: Color = Color(0xFF0F172A)
/**
 * VelratorChromeBarBackground aliases this value, so changing it also recolors the bottom chrome
 * row and tab bar.
 */
val VelratorSurfaceRaised: Color = Color(0xFF172033)   // Cards, rows, raised panels
val VelratorSurfaceMuted: Color = Color(0xFF1E293B)    // Subtle fills
/** Bottom chrome row / tab bar: same tone as raised surfaces. */
val VelratorChromeBarBackground: Color = VelratorSurfaceRaised
/** Top edge of shared bottom chrome row. */
val VelratorChromeBarBorder: Color = Color.White.copy(alpha = 0.12f)
val VelratorBorder: Color = Color(0xFF334155)      // Dividers, borders

// --- Accent colors ---
val VelratorTeal: Color = Color(0xFF5EEAD4)          // Primary accent
val VelratorTealStrong: Color = Color(0xFF14B8A6)    // Darker teal accent
val VelratorAmber: Color = Color(0xFFFCD34D)         // Amber accent
val VelratorGreen: Color = Color(0xFF4ADE80)         // Success
val VelratorError: Color = Color(0xFFF87171)         // Error / danger
