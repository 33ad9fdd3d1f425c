/*
 * Exposes the book detail view model's download sheet dismissal as a no-argument callback.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.player.BookDetailViewModel

internal class DismissDownloadSheetFunction(
    private val viewModel: BookDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissDownloadSheet()
}
