/*
 * Draws the bottom tab row, with one equal-width tab per destination, and reports taps through
 * onSelect. It keeps no selection of its own; the caller passes the selected destination back in.
 */
package com.velrator.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.velrator.app.ui.theme.VelratorSans
import com.velrator.app.ui.theme.velratorMuted
import com.velrator.app.ui.theme.velratorTeal

/** One tab per BottomDestination, glyph over label; the selected one is drawn in teal. */
@Composable
fun VelratorBottomNavigation(
    selected: BottomDestination,
    onSelect: (BottomDestination) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        // Tab order follows the order in which the enum's constants are declared.
        BottomDestination.entries.forEach { destination ->
            val isSelected = destination == selected
            // The glyph and label share one colour, so the selected tab reads as a single unit.
            val color = if (isSelected) velratorTeal else velratorMuted
            // selectable with Role.Tab exposes each tab and its selected state to accessibility
            // services. Tapping the tab that is already selected still calls onSelect.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .selectable(selected = isSelected, role = Role.Tab, onClick = { onSelect(destination) })
                    .padding(vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This when covers every destination, so adding a BottomDestination constant will
                // not compile until it gets a glyph here.
                when (destination) {
                    BottomDestination.Library -> LibraryGlyph(color = color)
                    BottomDestination.Profile -> ProfileGlyph(color = color)
                }
                Text(
                    text = stringResource(destination.labelRes),
                    color = color,
                    style = MaterialTheme.typography.labelSmall,
                    fontFamily = VelratorSans,
                )
            }
        }
    }
}
