/*
 * Hands out the shell view model's openCycle as a bound function value that takes a cycle.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Cycle

internal fun AppShellViewModel.openCycleRef(): (Cycle) -> Unit = ::openCycle
