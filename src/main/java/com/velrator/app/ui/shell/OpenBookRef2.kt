package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Book

/**
 * Twin of the one in OpenBookRef.kt; widened to internal, it needs a name of its own to avoid a
 * clash.
 */
internal fun AppShellViewModel.openBookRef2(): (Book) -> Unit = ::openBook
