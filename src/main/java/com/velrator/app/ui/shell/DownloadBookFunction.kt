/*
 * Exposes the book detail view model's book download as a no-argument callback.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.player.BookDetailViewModel

internal class DownloadBookFunction(
    private val viewModel: BookDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.downloadBook()
}
