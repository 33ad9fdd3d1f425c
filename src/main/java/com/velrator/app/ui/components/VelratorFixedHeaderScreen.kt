/*
 * Stacks a full-screen lazy list and a fixed header row in one box, with the list acting as the
 * blur source for the header. The list's top padding is derived from the caller's top inset and
 * headerHeightPx, so the first item starts just below the header.
 */
package com.velrator.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.ui.theme.VelratorSurface
import com.velrator.app.ui.theme.velratorInk
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource

/**
 * A scrolling list under a fixed, blurred header row (back button and title). The list starts
 * below the header and scrolls behind it.
 */
@Composable
fun VelratorFixedHeaderScreen(
    backdrop: HazeState,
    contentPadding: PaddingValues,
    title: @Composable () -> Unit,
    onBackClick: () -> Unit,
    headerHeightPx: Dp,
    content: LazyListScope.() -> Unit,
) {
    // The same top inset is added to the list's padding and above the header row, which keeps the
    // two aligned.
    val top = contentPadding.calculateTopPadding()
    Box(modifier = Modifier.fillMaxSize()) {
        // The first item sits at the inset plus the header plus 8dp: for example, a 24dp inset and
        // a 56dp header give 88dp. Items scrolled upward pass behind the header and show through
        // its blur.
        LazyColumn(
            modifier = Modifier.fillMaxSize().hazeSource(backdrop),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = top + headerHeightPx + 8.dp,
                end = 16.dp,
                bottom = contentPadding.calculateBottomPadding() + 16.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = content,
        )
        // The header is declared after the list in the Box, so it is drawn on top. The blur comes
        // before the top padding, so it also covers the status bar area, and the total height is
        // the inset plus headerHeightPx.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .hazeEffect(
                    backdrop,
                    HazeStyle(
                        backgroundColor = VelratorSurface,
                        tint = HazeTint(VelratorSurface.copy(alpha = 0.7f)),
                        blurRadius = 16.dp,
                        noiseFactor = 0f,
                    ),
                )
                .padding(top = top)
                .height(headerHeightPx)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val backLabel = stringResource(R.string.components_back)
            IconButton(onClick = onBackClick, modifier = Modifier.semantics { contentDescription = backLabel }) {
                GlyphWord(backLabel) { ChevronLeftGlyph() }
            }
            // The title slot inherits titleMedium in the ink colour unless the caller's content
            // sets its own style.
            ProvideTextStyle(MaterialTheme.typography.titleMedium.copy(color = velratorInk)) {
                title()
            }
        }
    }
}
