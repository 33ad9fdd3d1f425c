/*
 * Wraps bottom content, such as the mini player and tab bar, in a frosted bar. The bar blurs
 * whatever the shared haze state's source draws beneath it. Content goes in a column under a 1dp
 * border, and isMiniPlayerVisible adds extra top spacing.
 */
package com.velrator.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velrator.app.ui.theme.VelratorChromeBarBackground
import com.velrator.app.ui.theme.VelratorChromeBarBorder
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/**
 * The bottom chrome drawn over the content: a blurred bar with a top border holding the mini
 * player and/or the tab bar. With the mini player it gets a little more room on top.
 */
@Composable
fun VelratorBottomChromeBar(
    hazeState: HazeState,
    modifier: Modifier = Modifier,
    isMiniPlayerVisible: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The blur is applied before navigationBarsPadding. This lets it cover the inset area too,
    // while the content sits above the system navigation bar.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .hazeEffect(
                hazeState,
                HazeStyle(
                    backgroundColor = VelratorChromeBarBackground,
                    tint = HazeTint(VelratorChromeBarBackground.copy(alpha = 0.8f)),
                    blurRadius = 20.dp,
                    noiseFactor = 0f,
                ),
            )
            .navigationBarsPadding(),
    ) {
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(VelratorChromeBarBorder))
        // Adds 8dp of top padding only when the mini player shows; the tab bar alone sits flush
        // against the border.
        Column(modifier = Modifier.fillMaxWidth().padding(top = if (isMiniPlayerVisible) 8.dp else 0.dp), content = content)
    }
}
