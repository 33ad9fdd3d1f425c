/*
 * Exposes this library view model's toggleCyclePlay as a bound function value that takes a cycle.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Cycle
import com.velrator.app.ui.library.LibraryViewModel

internal fun LibraryViewModel.toggleCyclePlayRef(): (Cycle) -> Unit = ::toggleCyclePlay
