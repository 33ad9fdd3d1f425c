/*
 * Binds setSortOrder to this library view model as a function value that takes a sort order.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.library.LibrarySortOrder
import com.velrator.app.ui.library.LibraryViewModel

internal fun LibraryViewModel.setSortOrderRef(): (LibrarySortOrder) -> Unit = ::setSortOrder
