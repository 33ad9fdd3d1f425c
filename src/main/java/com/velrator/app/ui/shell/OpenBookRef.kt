/*
 * Hands out the shell view model's openBook as a bound function value that takes a book.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Book

internal fun AppShellViewModel.openBookRef(): (Book) -> Unit = ::openBook
