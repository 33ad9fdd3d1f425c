/*
 * Binds setContentFilter to this library view model as a function value that takes a content
 * filter.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.library.LibraryContentFilter
import com.velrator.app.ui.library.LibraryViewModel

internal fun LibraryViewModel.setContentFilterRef(): (LibraryContentFilter) -> Unit =
    ::setContentFilter
