/*
 * Fills the UI state's music track list, but skips when there are no candidates, when music
 * already started this session, or when a list already exists.
 */
package com.velrator.app.ui.library

import kotlinx.coroutines.flow.update

internal suspend fun LibraryMusicHandler.loadMusicTracksIfNeeded() {
    if (session.musicCandidates.isEmpty() || session.musicStartedInSession) return
    if (uiState.value.musicTrackList.isNotEmpty()) return
    val list = buildMusicTrackList(true)
    uiState.update { it.copy(musicTrackList = list) }
}
