/*
 * Shows a centred glyph, a fixed title and a body line when the library has no items. The offline
 * flag swaps the glyph to a warning and the body to text about downloads, while the title stays
 * the same.
 */
package com.velrator.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted

/** Placeholder for an empty library; offline says that only downloads show without a connection. */
@Composable
fun EmptyLibrary(offline: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both glyphs use the same 32dp size, so the layout does not shift when connectivity
        // changes.
        if (offline) WarningGlyph(size = 32.dp) else LibraryGlyph(size = 32.dp)
        Text(
            text = stringResource(R.string.components_empty_library_title),
            color = velratorInk,
            style = MaterialTheme.typography.titleMedium,
        )
        // Centred text keeps wrapped body lines aligned under the centred glyph.
        Text(
            text = stringResource(
                if (offline) R.string.components_empty_library_offline else R.string.components_empty_library_body,
            ),
            color = velratorMuted,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}
