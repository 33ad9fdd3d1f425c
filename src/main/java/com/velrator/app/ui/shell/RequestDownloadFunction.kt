/*
 * Exposes the book detail view model's download request as a no-argument callback.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.player.BookDetailViewModel

internal class RequestDownloadFunction(
    private val viewModel: BookDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.requestDownload()
}
