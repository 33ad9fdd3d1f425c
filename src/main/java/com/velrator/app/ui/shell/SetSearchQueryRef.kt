/*
 * Exposes this library view model's setSearchQuery as a bound function value that takes a string.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.library.LibraryViewModel

internal fun LibraryViewModel.setSearchQueryRef(): (String) -> Unit = ::setSearchQuery
