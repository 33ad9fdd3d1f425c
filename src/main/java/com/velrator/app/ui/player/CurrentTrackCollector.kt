/*
 * Receives track ids, finds the matching track in the current UI state, and stores that match on
 * the view model and in the state.
 */
package com.velrator.app.ui.player

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CurrentTrackCollector(
    private val viewModel: BookDetailViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val state = viewModel._uiState.value
        // A null id, or one not among the loaded tracks, gives null, which clears activeTrackId.
        val currentTrack = state.tracks.find { it.id == value }
        viewModel.currentTrack = currentTrack
        viewModel._uiState.update {
            it.copy(activeTrackId = currentTrack?.id)
        }
    }
}
