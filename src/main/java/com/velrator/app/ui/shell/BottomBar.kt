/*
 * Passes the current tab and the selection callback straight to VelratorBottomNavigation, adding
 * no state or behaviour of its own.
 */
package com.velrator.app.ui.shell

import androidx.compose.runtime.Composable
import com.velrator.app.ui.components.BottomDestination
import com.velrator.app.ui.components.VelratorBottomNavigation

/** The shell's tab bar: the shared bottom navigation under the shell's names. */
@Composable
fun BottomBar(
    currentTab: BottomDestination,
    onSelectTab: (BottomDestination) -> Unit,
) {
    VelratorBottomNavigation(selected = currentTab, onSelect = onSelectTab)
}
