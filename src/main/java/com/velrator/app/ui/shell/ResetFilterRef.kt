/*
 * Exposes this library view model's resetFilter as a bound function value with no arguments.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.library.LibraryViewModel

internal fun LibraryViewModel.resetFilterRef(): () -> Unit = ::resetFilter
