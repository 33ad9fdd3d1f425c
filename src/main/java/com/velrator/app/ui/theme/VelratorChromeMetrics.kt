package com.velrator.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Height of the bottom chrome's content (mini player row and/or tab bar), without the nav bar. */
fun velratorBottomChromeContentHeight(tabBar: Boolean, chrome: Boolean): Dp =
    (if (chrome) 72.dp else 0.dp) + (if (tabBar) 64.dp else 0.dp)

/** Extra room below the last scroll item so it clears the chrome drawn over it. */
val velratorOverlayScrollGap: Dp = 16.dp
