package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Book

/**
 * The cycle screen's twin of the one in OpenBookRef.kt; widened to internal, it needs a name of its
 * own to avoid a clash.
 */
internal fun AppShellViewModel.openCycleBookRef(): (Book) -> Unit = ::openBook
