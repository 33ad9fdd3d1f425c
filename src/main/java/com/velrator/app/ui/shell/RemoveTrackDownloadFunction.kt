/*
 * Passes a track to the book detail view model to remove its download, as a function value.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Track
import com.velrator.app.ui.player.BookDetailViewModel

internal class RemoveTrackDownloadFunction(
    private val viewModel: BookDetailViewModel,
) : (Track) -> Unit {
    override fun invoke(track: Track) = viewModel.removeTrackDownload(track)
}
