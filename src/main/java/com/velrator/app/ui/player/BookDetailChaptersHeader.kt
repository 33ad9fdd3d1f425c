/*
 * Shows the localized "chapters" label as a semibold medium title in the app's ink color, for use
 * above a book's chapter list.
 */
package com.velrator.app.ui.player

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.velrator.app.R
import com.velrator.app.ui.theme.VelratorInk

@Composable
internal fun BookDetailChaptersHeader() {
    Text(
        text = stringResource(R.string.chapters),
        style = MaterialTheme.typography.titleMedium,
        color = VelratorInk,
        fontWeight = FontWeight.SemiBold,
    )
}
