package com.velrator.app.ui.profile

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp
import com.velrator.app.ui.components.EyeGlyph
import com.velrator.app.ui.components.EyeOffGlyph
import com.velrator.app.ui.theme.velratorMuted

/**
 * Trailing icon for a labeled field. The glyph depends only on hidden: true draws EyeGlyph and
 * false draws EyeOffGlyph, both muted and 19dp.
 */
internal class AccountLabeledFieldIcon(private val hidden: Boolean) :
    Function2<Composer, Int, Unit> {

    override fun invoke(p1: Composer, p2: Int) {
        // When the change flags report nothing new and the composer allows skipping, the whole
        // group is skipped and the current glyph stays.
        if ((p2 and 0x3) == 0x2 && p1.skipping) {
            p1.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -665374696,
                p2,
                -1,
                "com.velrator.app.ui.profile.AccountLabeledField.<anonymous>.<anonymous> (AccountSettingsScreen.kt:272)",
            )
        }

        // Each branch has its own replace group with a distinct key. Flipping hidden therefore
        // replaces the glyph's slots instead of reusing the other branch's.
        if (hidden) {
            p1.startReplaceGroup(306630461)
            EyeGlyph(
                modifier = null,
                tint = velratorMuted,
                size = 19.dp,
                composer = p1,
                changed = 432,
                mask1 = 1,
            )
            p1.endReplaceGroup()
        } else {
            p1.startReplaceGroup(306726778)
            EyeOffGlyph(
                modifier = null,
                tint = velratorMuted,
                size = 19.dp,
                composer = p1,
                changed = 432,
                mask1 = 1,
            )
            p1.endReplaceGroup()
        }

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
