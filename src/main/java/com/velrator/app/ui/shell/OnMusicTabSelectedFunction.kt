/*
 * Forwards music tab selection to the library view model as a no-argument callback.
 */
package com.velrator.app.ui.shell

import com.velrator.app.ui.library.LibraryViewModel

internal class OnMusicTabSelectedFunction(
    private val viewModel: LibraryViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.onMusicTabSelected()
}
