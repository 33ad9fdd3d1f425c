/*
 * Captures a cycle and the play callback, passing that cycle to the callback when invoked.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Cycle

internal class CyclePlayAction(
    private val onCyclePlay: (Cycle) -> Unit,
    private val cycle: Cycle,
) : () -> Unit {
    override fun invoke() {
        onCyclePlay(cycle)
    }
}
