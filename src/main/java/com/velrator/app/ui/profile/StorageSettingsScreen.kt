/*
 * Renders the downloads storage settings page: the amount saved in gigabytes, a percentage of
 * total storage when the total is known, and a button that opens a delete-all confirmation. The
 * caller owns all state. The screen reads showDeleteAllConfirm and only reports clicks through the
 * callbacks. While that flag is true, the dialog is visible and the back key dismisses it instead
 * of leaving the page.
 */
package com.velrator.app.ui.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.velrator.app.R
import com.velrator.app.ui.components.VelratorFixedHeaderScreen
import com.velrator.app.ui.components.VelratorGlassAlertDialog
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import dev.chrisbanes.haze.HazeState

@Composable
fun StorageSettingsScreen(
    padding: PaddingValues,
    hazeState: HazeState,
    headerHeight: androidx.compose.ui.unit.Dp,
    usedBytes: Long,
    totalBytes: Long?,
    showDeleteAllConfirm: Boolean,
    onBack: () -> Unit,
    onDeleteAllClick: () -> Unit,
    onDismissDeleteAllConfirm: () -> Unit,
    onConfirmDeleteAll: () -> Unit,
) {
    // A null, zero or negative total becomes null, which avoids dividing by zero and hides the
    // percentage line. For example, totalBytes = 0 shows no percent.
    val safeTotal = totalBytes?.takeIf { it > 0L }
    // Fraction of the total storage taken by downloads; null when the total is unknown.
    val usedPercent = safeTotal?.let { usedBytes.toFloat() / it.toFloat() }

    // This handler is active only while the dialog is up, so back closes the dialog rather than
    // calling onBack. Otherwise back goes to whatever other handler is registered.
    BackHandler(onBack = onDismissDeleteAllConfirm, enabled = showDeleteAllConfirm)

    // Confirming only calls onConfirmDeleteAll and never clears the flag here, so the caller must
    // set showDeleteAllConfirm to false to close the dialog.
    VelratorGlassAlertDialog(
        show = showDeleteAllConfirm,
        hazeState = hazeState,
        onDismiss = onDismissDeleteAllConfirm,
        title = { Text(stringResource(R.string.storage_delete_all_title)) },
        text = { Text(stringResource(R.string.storage_delete_all_body)) },
        confirmButton = {
            TextButton(onClick = onConfirmDeleteAll) {
                Text(stringResource(R.string.storage_delete_all_action))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismissDeleteAllConfirm) {
                Text(stringResource(R.string.music_prompt_cancel))
            }
        },
    )

    VelratorFixedHeaderScreen(
        backdrop = hazeState,
        contentPadding = padding,
        onBackClick = onBack,
        title = { Text(stringResource(R.string.settings_storage_downloads)) },
        headerHeightPx = headerHeight,
    ) {
        item {
            SettingsInfoSection(stringResource(R.string.settings_storage_downloads_section)) {
                Text(
                    text = stringResource(
                        R.string.storage_saved,
                        formatStorageGb(usedBytes),
                    ),
                    color = velratorInk,
                    fontWeight = FontWeight.SemiBold,
                )
                usedPercent?.let { fraction ->
                    Text(
                        text = stringResource(R.string.storage_percent, (fraction * 100).toInt()),
                        color = velratorMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Text(
                    text = stringResource(R.string.settings_storage_downloads_desc),
                    color = velratorMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                OutlinedButton(
                    onClick = onDeleteAllClick,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = usedBytes > 0L,
                ) {
                    Text(stringResource(R.string.storage_delete_all_action))
                }
            }
        }
    }
}

/**
 * Divides by 2^30 and keeps one decimal. For example, 1,610,612,736 bytes gives "1.5 GB".
 * String.format uses the default locale, so the decimal separator may be a comma.
 */
private fun formatStorageGb(bytes: Long): String {
    val value = bytes.toDouble() / 1_073_741_824.0
    return String.format("%.1f GB", value)
}
