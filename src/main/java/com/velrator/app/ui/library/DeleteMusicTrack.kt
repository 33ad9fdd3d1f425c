/*
 * Deletes a track's local copy and recomputes the download state of the list. If the track is the
 * one playing, its playback is stopped first. Afterwards, library listeners are told of the
 * change.
 */
package com.velrator.app.ui.library

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun deleteMusicTrack(handler: LibraryMusicHandler, track: MusicListTrack) {
    val wasPlaying = handler.uiState.value.musicPlayback.trackId == track.trackId
    // Jobs are cancelled before the player is released, and the prefetch index is reset to -1 so
    // no prefetch target remains.
    if (wasPlaying) {
        handler.playJob?.cancel()
        handler.musicPrefetchJob?.cancel()
        handler.musicPrefetchJob = null
        handler.prefetchTargetIndex = -1
        handler.playbackClient.stopAndRelease()
        handler.finishTrackDownloadUi(track.trackId)
    }
    withContext(Dispatchers.IO) {
        handler.downloadRepository.deleteLocalTrack(track.bookId, track.trackId)
        handler.catalogRepository.clearTrackLocalPath(track.bookId, track.trackId)
    }
    // Download flags are rebuilt from a fresh query of downloaded ids, so the whole list reflects
    // storage rather than only the deleted track.
    val currentList = handler.uiState.value.musicTrackList
    val refreshed = withContext(Dispatchers.IO) {
        handler.catalogRepository.getDownloadedTrackIds()
    }.let { downloaded ->
        refreshMusicTrackListDownloadState(currentList, downloaded)
    }
    handler.uiState.update {
        it.copy(
            musicTrackList = refreshed,
            musicPlayback = if (wasPlaying) MusicPlaybackUi() else it.musicPlayback,
        )
    }
    handler.localLibraryNotifier.notifyLocalLibraryChanged()
    handler.refreshDownloadedBooks()
}
