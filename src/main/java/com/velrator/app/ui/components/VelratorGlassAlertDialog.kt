/*
 * Draws a Material 3 AlertDialog with the app's sheet background and ink and muted text colours,
 * passing the caller's slots and dismiss callback through unchanged.
 */
package com.velrator.app.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import com.velrator.app.ui.theme.VelratorSheetBg
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import dev.chrisbanes.haze.HazeState

/**
 * Confirm dialog in the sheet colours; draws nothing while show is false. The dialog is its own
 * window, so hazeState can't blur the screen behind it and is taken only for the call form.
 */
@Composable
fun VelratorGlassAlertDialog(
    show: Boolean,
    hazeState: HazeState,
    onDismiss: () -> Unit,
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
) {
    // Returning before AlertDialog is composed removes the dialog window entirely, so visibility
    // is driven by show and not by an if around the call.
    if (!show) return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = confirmButton,
        dismissButton = dismissButton,
        title = title,
        text = text,
        containerColor = VelratorSheetBg,
        titleContentColor = velratorInk,
        textContentColor = velratorMuted,
    )
}
