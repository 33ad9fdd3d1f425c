package com.velrator.app.ui.shell

import com.velrator.app.ui.library.LibraryViewModel

/**
 * Takes no input; each call runs resetFilter on the bound receiver.
 */
private fun LibraryViewModel.resetFilterRef(): () -> Unit = ::resetFilter
