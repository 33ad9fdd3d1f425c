/*
 * Builds a coroutine block of the shape launch takes; the block calls refreshCycleMenu for the
 * given cycle each time it runs, not when it is built.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Cycle
import com.velrator.app.ui.library.LibraryViewModel
import kotlinx.coroutines.CoroutineScope

internal fun LibraryViewModel.refreshSelectedCycleMenu(cycle: Cycle): suspend CoroutineScope.() -> Unit = {
    refreshCycleMenu(cycle)
}
