/*
 * Captures a cycle and the click callback, passing that cycle to the callback when invoked.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle

internal class CycleClickAction(
    private val onCycleClick: (Cycle) -> Unit,
    private val cycle: Cycle,
) : () -> Unit {
    override fun invoke() {
        onCycleClick(cycle)
    }
}
