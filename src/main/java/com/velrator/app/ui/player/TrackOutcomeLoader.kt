/*
 * Ensures a book's target track is stored locally through the download ensurer and returns the
 * full outcome, reporting download progress into the UI state as it arrives.
 */
package com.velrator.app.ui.player

import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class TrackOutcomeLoader(
    private val viewModel: BookDetailViewModel,
    private val book: Book,
    private val targetTrack: Track,
) {
    suspend operator fun invoke(scope: CoroutineScope): EnsureTrackOutcome {
        return viewModel.trackDownloadEnsurer.ensureTrackLocal(
            bookId = book.id,
            track = targetTrack,
            onProgress = { progress: Float ->
                viewModel._uiState.update {
                    it.copy(trackDownloadProgress = progress)
                }
            },
        )
    }
}
