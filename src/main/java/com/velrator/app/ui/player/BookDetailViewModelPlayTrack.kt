/*
 * Starts playback of a tapped track from the book detail screen, branching on the book's content
 * type. Audiobooks reload the book's tracks, download the tapped one when it has no local path,
 * rebuild the queue and resume from saved progress. Music stores the loaded tracks in the view
 * model's music queue, ensures the tapped one is downloaded and queues audio-file tracks only.
 * Both branches write errors or the preparing track id into the view model's shared ui state, set
 * currentTrack and end by calling loadBook.
 */
package com.velrator.app.ui.player

import com.velrator.app.R
import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.ContentType
import com.velrator.app.domain.model.Track
import com.velrator.app.domain.progress.resolveAudiobookPlaybackStartMs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class BookDetailViewModelPlayTrack(
    private val book: Book,
    private val viewModel: BookDetailViewModel,
    private val track: Track,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        when (book.contentType) {
            ContentType.AUDIOBOOK -> {
                val serverTracks = withContext(Dispatchers.IO) { viewModel.loadBookDetailAudiobookTracksServerFirst(book) }
                // The tapped track is matched by id in the reloaded list; if it is absent, the
                // method returns without setting any error.
                val tappedTrack = serverTracks.firstOrNull { it.id == track.id } ?: return
                viewModel._uiState.update {
                    it.copy(
                        playbackError = null,
                    )
                }
                // Tracks without a local file are downloaded before they can be queued.
                val playable = if (tappedTrack.localPath.isNullOrBlank()) {
                    val outcome = withContext(Dispatchers.IO) {
                        viewModel.ensureBookDetailTrackDownloadedOutcome(book, tappedTrack)
                    }
                    // The preparing key is cleared once the download attempt ends, whether it
                    // succeeded or failed.
                    viewModel._uiState.update {
                        it.copy(
                            preparingActionKey = null,
                        )
                    }
                    // A null track means failure: the out-of-space dialog opens only for NO_SPACE,
                    // while every failure gets a message from playbackErrorRes.
                    if (outcome.track == null) {
                        val spaceIssue = outcome.failure == EnsureTrackOutcome.Failure.NO_SPACE
                        viewModel._uiState.update {
                            it.copy(
                                outOfSpaceDialogVisible = spaceIssue,
                                playbackError = viewModel.playbackErrorRes(outcome.failure),
                            )
                        }
                        return
                    }
                    // Listeners are notified only after a successful download.
                    viewModel.localLibraryNotifier.notifyLocalLibraryChanged()
                    outcome.track
                } else {
                    tappedTrack
                }
                // Tracks are fetched again after any download instead of reusing serverTracks.
                val refreshed = withContext(Dispatchers.IO) { viewModel.refreshedTracksForQueue(book) }
                val queue = viewModel.playbackQueueBuilder.buildQueueFromLocalTracks(book, refreshed)
                if (queue.isEmpty()) return
                // If the playable track is not in the queue, playback does not start; for queue
                // ids [5, 7, 9], id 7 gives index 1 and id 8 gives -1, which returns.
                val startIndex = queue.indexOfFirst { it.trackId == playable.id }.takeIf { it >= 0 } ?: return
                val progress = viewModel.catalogRepository.getProgress(book.id)
                val startPositionMs = resolveAudiobookPlaybackStartMs(progress, playable)
                viewModel.currentTrack = playable
                viewModel.playbackClient.playQueue(queue, startIndex, startPositionMs)
                // The preparing id is the tapped track's id, not the downloaded copy's.
                viewModel._uiState.update { it.copy(preparingTrackId = track.id) }
                viewModel.loadBook(book)
            }
            ContentType.MUSIC -> {
                val tracks = withContext(Dispatchers.IO) {
                    viewModel.loadMusicLibraryTracksForTrack(track)
                }
                // The music queue is replaced before the tapped track is looked up, so it changes
                // even when the lookup then returns early.
                viewModel.musicPlaybackQueue.set(tracks)
                val tappedTrack = tracks.find { it.track.id == track.id } ?: return
                val playable =
                    withContext(Dispatchers.IO) {
                        viewModel.ensureMusicLibraryTrackDownloaded(tappedTrack, track)
                    }
                if (playable == null) {
                    viewModel._uiState.update {
                        it.copy(
                            playbackError = R.string.music_playback_error_download,
                        )
                    }
                    return
                }
                val queue =
                    withContext(Dispatchers.IO) {
                        viewModel.playbackQueueBuilder.buildQueueFromMusicTracksAudioFileOnly(tracks, playable)
                    }
                if (queue.isEmpty()) {
                    viewModel._uiState.update {
                        it.copy(
                            playbackError = R.string.music_playback_error_download,
                        )
                    }
                    return
                }
                // Unlike the audiobook branch, a missing track falls back to index 0; for ids [3,
                // 4], id 6 starts at 3.
                val startIndex = queue.indexOfFirst { it.trackId == playable.id }.coerceAtLeast(0)
                viewModel.currentTrack = playable
                // No start position is passed, so music starts at the player's default position.
                viewModel.playbackClient.playQueue(queue, startIndex)
                viewModel._uiState.update { it.copy(preparingTrackId = track.id) }
                viewModel.loadBook(book)
            }
        }
    }
}
