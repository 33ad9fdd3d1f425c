/*
 * Turns this library view model's applyFilter into a bound function value that takes a filter
 * state.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.library.LibraryFilterState
import com.velrator.app.ui.library.LibraryViewModel

internal fun LibraryViewModel.applyFilterRef(): (LibraryFilterState) -> Unit = ::applyFilter
