/*
 * Sets isLibraryLoaded to true through an atomic update of the UI state.
 */
package com.velrator.app.ui.library

import kotlinx.coroutines.flow.update

internal fun LibraryViewModel.markLibraryLoaded() {
    _uiState.update { it.copy(isLibraryLoaded = true) }
}
