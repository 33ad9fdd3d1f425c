/*
 * Forwards a track to the book detail view model to mark it listened, as a function value.
 */
package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Track
import com.velrator.app.ui.player.BookDetailViewModel

internal class MarkTrackListenedFunction(
    private val viewModel: BookDetailViewModel,
) : (Track) -> Unit {
    override fun invoke(track: Track) = viewModel.markTrackListened(track)
}
