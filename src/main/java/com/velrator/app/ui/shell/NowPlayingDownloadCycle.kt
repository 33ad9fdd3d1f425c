package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Cycle

/**
 * The mini player downloads only the playing book, so the cycle handed to the library's cycle
 * download is that book alone.
 */
fun nowPlayingDownloadCycle(book: Book): Cycle =
    Cycle(id = book.id, title = book.title, books = listOf(book), bookOrder = listOf(book.slug))
