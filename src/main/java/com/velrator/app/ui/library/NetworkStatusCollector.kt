/*
 * Records each connectivity value in the UI state and tells the music handler only on an
 * online-to-offline transition.
 */
package com.velrator.app.ui.library

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class NetworkStatusCollector(
    private val viewModel: LibraryViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Read before the update so the transition can be detected.
        val wasOnline = viewModel._uiState.value.isNetworkOnline
        viewModel._uiState.update { it.copy(isNetworkOnline = value) }
        val goneOffline = wasOnline && !value
        if (goneOffline) {
            viewModel.musicHandler.onNetworkOffline()
        }
    }
}
