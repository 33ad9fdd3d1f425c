/*
 * Makes pending music tracks local one at a time on the IO dispatcher, recording each success in
 * uiState, the bulk notifier and the prefetched queue. The finally block clears the notifier,
 * refreshes downloaded books and restarts prefetching even if the loop throws.
 */
package com.velrator.app.ui.library

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun LibraryMusicHandler.downloadAllMusic(pending: List<MusicListTrack>) {
    // Progress counts the whole list, so 10 tracks with 3 already downloaded start the notifier at
    // 3 of 10.
    val bulkTotal = uiState.value.musicTrackList.size
    var downloaded = uiState.value.musicTrackList.count { it.isDownloaded }
    try {
        musicDownloadNotifier.beginBulk(downloaded, bulkTotal)
        for (track in pending) {
            val resolved = withContext(Dispatchers.IO) {
                catalogRepository.getTracksForBook(track.bookId).firstOrNull { it.id == track.trackId }
            } ?: continue
            val outcome = withContext(Dispatchers.IO) {
                trackDownloadEnsurer.ensureTrackLocal(
                    bookId = track.bookId,
                    track = resolved,
                    onProgress = createTrackProgressReporter(track.trackId),
                )
            }
            // Unresolved tracks and outcomes without a file are skipped, leaving the count and
            // uiState unchanged.
            val file = outcome.track ?: continue
            downloaded++
            uiState.update { s ->
                s.copy(musicTrackList = s.musicTrackList.map {
                    if (it.trackId == track.trackId) it.copy(isDownloaded = true) else it
                })
            }
            musicDownloadNotifier.incrementBulkDownloaded(downloaded, bulkTotal)
            appendPrefetchedQueueItem(track.trackId, file)
        }
    } finally {
        musicDownloadNotifier.clear()
        refreshDownloadedBooks()
        // Resume prefetching after the music track that is currently playing.
        val snap = playbackClient.snapshot.value
        val trackId = snap.trackId
        if (trackId != null && isMusicSnapshot(snap) && session.musicLibraryTracks.isNotEmpty()) {
            val currentIndex = session.musicLibraryTracks.indexOfFirst { it.track.id == trackId }
            // Prefetch restarts after the playing track; if it is not in the list nothing is
            // scheduled.
            if (currentIndex >= 0) scheduleMusicPrefetch(currentIndex + 1)
        }
    }
}
