package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Book

/**
 * This shares its name with the one in OpenBookRef.kt without a clash, because private top-level
 * functions are scoped to their file.
 */
private fun AppShellViewModel.openBookRef(): (Book) -> Unit = ::openBook
