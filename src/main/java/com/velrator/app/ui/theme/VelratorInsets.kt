package com.velrator.app.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Bottom padding for a scroll column drawn behind the bottom chrome:
 * nav bar + chrome content height + overlay scroll gap + [extra].
 */
@Composable
fun velratorBottomChromeScrollPadding(
    tabBar: Boolean,
    chrome: Boolean = true,
    extra: Dp = 0.dp,
): Dp = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() +
    velratorBottomChromeContentHeight(tabBar, chrome) +
    velratorOverlayScrollGap +
    extra

/** Drop the bottom padding; keep start/top/end of the receiver. */
@Composable
fun PaddingValues.withoutBottom(): PaddingValues {
    // Start and end resolve to left or right by layout direction; reading them with the current
    // direction keeps them on the same sides when rebuilt, including right-to-left.
    val layoutDir = LocalLayoutDirection.current
    // Bottom is zeroed so bottom space can be supplied separately, such as by
    // velratorBottomChromeScrollPadding.
    return PaddingValues(
        start = calculateStartPadding(layoutDir),
        top = calculateTopPadding(),
        end = calculateEndPadding(layoutDir),
        bottom = 0.dp,
    )
}
