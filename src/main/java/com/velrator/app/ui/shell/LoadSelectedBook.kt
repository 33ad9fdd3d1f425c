/*
 * Builds a coroutine block of the shape launch takes; the block calls loadBook for the given book
 * only when it runs.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Book
import com.velrator.app.ui.player.BookDetailViewModel
import kotlinx.coroutines.CoroutineScope

internal fun BookDetailViewModel.loadSelectedBook(book: Book): suspend CoroutineScope.() -> Unit = {
    loadBook(book)
}
