/*
 * Renders a three-line resume block for a BookContinueState: a localized resume label, the track
 * title, and the saved position formatted by durationLabel. The ContinueResumeVariant picks a
 * colour and a text style for each line. Button switches every line to onPrimary tints, which
 * Material pairs with a primary-coloured surface. Overlay and Inline use the app's amber, ink and
 * teal theme colours instead.
 */
package com.velrator.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.domain.progress.BookContinueState
import com.velrator.app.ui.theme.durationLabel
import com.velrator.app.ui.theme.velratorAmber
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorTeal

@Composable
fun ContinueResumeMeta(
    state: BookContinueState,
    variant: ContinueResumeVariant = ContinueResumeVariant.Overlay,
    modifier: Modifier = Modifier,
) {
    // Overlay and Inline share the same amber, and only Button swaps it for onPrimary.
    val amber = when (variant) {
        ContinueResumeVariant.Overlay -> velratorAmber
        ContinueResumeVariant.Inline -> velratorAmber
        ContinueResumeVariant.Button -> MaterialTheme.colorScheme.onPrimary
    }
    // Overlay uses white at 92% alpha rather than velratorInk, so this is where Overlay and Inline
    // differ in colour.
    val ink = when (variant) {
        ContinueResumeVariant.Overlay -> Color.White.copy(alpha = 0.92f)
        ContinueResumeVariant.Inline -> velratorInk
        ContinueResumeVariant.Button -> MaterialTheme.colorScheme.onPrimary
    }
    val teal = when (variant) {
        ContinueResumeVariant.Overlay -> velratorTeal
        ContinueResumeVariant.Inline -> velratorTeal
        // Button dims the time line to 80% of onPrimary, giving it less emphasis than the title.
        ContinueResumeVariant.Button -> MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.8f)
    }
    // Type sizes grow from Overlay, which uses labelSmall on every line, to Button, whose chapter
    // line uses titleMedium.
    val resumeStyle = when (variant) {
        ContinueResumeVariant.Overlay -> MaterialTheme.typography.labelSmall
        ContinueResumeVariant.Inline -> MaterialTheme.typography.labelMedium
        ContinueResumeVariant.Button -> MaterialTheme.typography.bodyMedium
    }
    val chapterStyle = when (variant) {
        ContinueResumeVariant.Overlay -> MaterialTheme.typography.labelSmall
        ContinueResumeVariant.Inline -> MaterialTheme.typography.bodyMedium
        ContinueResumeVariant.Button -> MaterialTheme.typography.titleMedium
    }
    val timeStyle = when (variant) {
        ContinueResumeVariant.Overlay -> MaterialTheme.typography.labelSmall
        ContinueResumeVariant.Inline -> MaterialTheme.typography.labelMedium
        ContinueResumeVariant.Button -> MaterialTheme.typography.bodyMedium
    }
    // The 2.dp spacing keeps the three lines together as one compact block.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = stringResource(R.string.resume),
            color = amber,
            style = resumeStyle,
            fontWeight = FontWeight.SemiBold,
        )
        // The title is capped to one line with an ellipsis, so a long title cannot wrap onto
        // further lines; it gets SemiBold weight only in Button.
        Text(
            text = state.trackTitle,
            color = ink,
            style = chapterStyle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            fontWeight = if (variant == ContinueResumeVariant.Button) FontWeight.SemiBold else FontWeight.Medium,
        )
        // The saved position in milliseconds goes to durationLabel for its display text.
        Text(
            text = durationLabel(state.positionMs),
            color = teal,
            style = timeStyle,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
