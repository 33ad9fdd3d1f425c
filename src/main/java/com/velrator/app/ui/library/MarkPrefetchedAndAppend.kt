/*
 * Marks matching list rows as prefetched in UI state, leaving other rows unchanged, then appends
 * the local track to the queue.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track
import kotlinx.coroutines.flow.update

internal suspend fun LibraryMusicHandler.markPrefetchedAndAppend(trackId: String, localTrack: Track) {
    uiState.update { state ->
        state.copy(
            musicTrackList = state.musicTrackList.map { item ->
                if (item.trackId == trackId) item.copy(isPrefetched = true) else item
            }
        )
    }
    // Runs only after the state update has been applied.
    appendPrefetchedQueueItem(trackId, localTrack)
}
