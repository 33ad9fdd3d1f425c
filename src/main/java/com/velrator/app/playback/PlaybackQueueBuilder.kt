/*
 * Turns book and track pairs into queue entries, keeping only tracks that end up with a non-blank
 * local path. Missing paths are resolved in one of three ways: for every track, for only the
 * chosen track, or through a resolver the caller supplies. A shared helper makes the final skip
 * decision.
 */
package com.velrator.app.playback

import com.velrator.app.data.local.TrackDownloadEnsurer
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack
import javax.inject.Inject

/** Builds playback queues of local files only, in the order given; tracks without a file are skipped. */
class PlaybackQueueBuilder @Inject constructor(private val trackDownloadEnsurer: TrackDownloadEnsurer) {

    suspend fun buildCycleQueue(entries: List<Pair<Book, Track>>, startTrack: Track?): CycleQueueResult {
        val items = entries.mapNotNull { (book, track) ->
            val local = if (track.localPath != null) track else trackDownloadEnsurer.resolveLocalTrack(book.id, track)
            queueItem(book, local)
        }
        // The start index is looked up in the filtered list, so it stays correct after skips. A
        // null start track, or one that was dropped, gives -1, which is clamped to 0.
        val startIndex = startTrack?.let { start -> items.indexOfFirst { it.trackId == start.id } } ?: -1
        return CycleQueueResult(items, startIndex.coerceAtLeast(0))
    }

    /**
     * Unlike the other builders, this one reorders tracks by sortOrder and never resolves
     * downloads.
     */
    fun buildQueueFromLocalTracks(book: Book, tracks: List<Track>): List<QueuePlayItem> =
        tracks.sortedBy { it.sortOrder }.mapNotNull { queueItem(book, it) }

    /**
     * Only the tapped track is resolved. Every other entry is used as it stands, so it is skipped
     * unless its path is already set.
     */
    suspend fun buildQueueFromMusicTracksAudioFileOnly(tracks: List<MusicLibraryTrack>, track: Track): List<QueuePlayItem> =
        tracks.mapNotNull { entry ->
            val local = if (entry.track.id == track.id) trackDownloadEnsurer.resolveLocalTrack(entry.book.id, track) else entry.track
            queueItem(entry.book, local)
        }

    suspend fun buildLocalMusicLibraryQueue(
        tracks: List<MusicLibraryTrack>,
        resolve: suspend (MusicLibraryTrack) -> Track,
    ): List<QueuePlayItem> = tracks.mapNotNull { entry -> queueItem(entry.book, resolve(entry)) }

    private fun queueItem(book: Book, track: Track): QueuePlayItem? {
        // A null or blank path returns null here, and mapNotNull then drops the entry.
        val path = track.localPath?.takeIf { it.isNotBlank() } ?: return null
        return QueuePlayItem(
            trackId = track.id,
            bookId = book.id,
            title = track.title,
            artist = book.author?.takeIf { it.isNotBlank() },
            albumTitle = book.title,
            localPath = path,
            contentType = book.contentType,
            durationMs = track.durationMs,
        )
    }
}
