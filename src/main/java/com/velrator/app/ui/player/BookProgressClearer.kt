/*
 * Clears the saved listening progress for one book through the catalog repository, run as a
 * suspending call.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Book
import kotlinx.coroutines.CoroutineScope

internal class BookProgressClearer(
    private val viewModel: BookDetailViewModel,
    private val book: Book,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.catalogRepository.clearProgress(book.id)
    }
}
