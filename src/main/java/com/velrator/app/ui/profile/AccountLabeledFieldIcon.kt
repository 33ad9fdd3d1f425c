/*
 * Draws a labeled account field's reveal-toggle glyph, picked by the hidden flag fixed at
 * construction.
 */
package com.velrator.app.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.velrator.app.ui.components.EyeGlyph
import com.velrator.app.ui.components.EyeOffGlyph
import com.velrator.app.ui.theme.velratorMuted

internal class AccountLabeledFieldIcon(private val hidden: Boolean) {

    @Composable
    operator fun invoke() {

        // Hidden text gets EyeGlyph and visible text gets EyeOffGlyph, both muted at 19 dp.
        if (hidden) {
            EyeGlyph(
                color = velratorMuted,
                size = 19.dp,
            )
        } else {
            EyeOffGlyph(
                color = velratorMuted,
                size = 19.dp,
            )
        }
    }
}
