/*
 * Plays the flat music list. A tap resolves the track, downloads it if needed and queues it with
 * the contiguous run of local tracks after it; the player then moves through that run by itself.
 * Each new current track seen by onMusicSnapshot schedules a prefetch of the next entry, which is
 * made local and appended only when the queue still ends at the entry before it, so the queue
 * grows in list order. When the whole queue ends, handleMusicTrackEnded passes the ended entry's
 * index on. The list order lives in session.musicLibraryTracks and session.musicCurrentIndex,
 * which the cycle handler resets to -1 when it starts a queue.
 */
package com.velrator.app.ui.library

import com.velrator.app.data.local.CatalogRepository
import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.data.local.LocalLibraryNotifier
import com.velrator.app.data.local.TrackDownloadEnsurer
import com.velrator.app.data.remote.DownloadRepository
import com.velrator.app.data.remote.ProgressSyncRepository
import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.ContentType
import com.velrator.app.domain.model.Track
import com.velrator.app.domain.model.resolvedAuthor
import com.velrator.app.domain.music.MusicLibraryTrack
import com.velrator.app.playback.MusicDownloadNotifier
import com.velrator.app.playback.MusicPlaybackQueue
import com.velrator.app.playback.PlaybackClient
import com.velrator.app.playback.PlaybackQueueBuilder
import com.velrator.app.playback.PlaybackSnapshot
import com.velrator.app.playback.QueuePlayItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref

/**
 * The music list: playing (downloading first when needed), the next track at a queue end,
 * prefetching the next track, downloads and listened marks. uiState is the view model's flow.
 */
internal class LibraryMusicHandler(
    val scope: CoroutineScope,
    val uiState: MutableStateFlow<LibraryUiState>,
    val session: LibrarySession,
    val catalogRepository: CatalogRepository,
    val trackDownloadEnsurer: TrackDownloadEnsurer,
    val playbackQueueBuilder: PlaybackQueueBuilder,
    val downloadRepository: DownloadRepository,
    val musicDownloadNotifier: MusicDownloadNotifier,
    val localLibraryNotifier: LocalLibraryNotifier,
    val playbackClient: PlaybackClient,
    val musicPlaybackQueue: MusicPlaybackQueue,
    val progressSyncRepository: ProgressSyncRepository,
    val playbackErrorRes: (EnsureTrackOutcome.Failure) -> Int,
) {
    var playJob: Job? = null
    /**
     * Checked by finishTrackDownloadUi: while this job is active, the notifier's batch counts are
     * kept.
     */
    var downloadAllJob: Job? = null
    var musicPrefetchJob: Job? = null
    /**
     * List index the current prefetch job aims at, or -1 for none; scheduleMusicPrefetch uses it
     * to avoid relaunching for the same index.
     */
    var prefetchTargetIndex: Int = -1

    fun isMusicSnapshot(snapshot: PlaybackSnapshot): Boolean = snapshot.contentType == ContentType.MUSIC

    /**
     * A music snapshot with a track always wins; any other snapshot, audiobooks included, clears
     * the music UI unless a download is preparing.
     */
    fun musicPlaybackUi(snapshot: PlaybackSnapshot): MusicPlaybackUi {
        val trackId = snapshot.trackId
        if (isMusicSnapshot(snapshot) && trackId != null) {
            return MusicPlaybackUi(trackId = trackId, title = snapshot.trackTitle, isPlaying = snapshot.isPlaying)
        }
        // A track still downloading before it plays keeps its row marked.
        return uiState.value.musicPlayback.takeIf { it.isPreparing } ?: MusicPlaybackUi()
    }

    /**
     * Prefetch starts only when the current entry changes, so repeated snapshots of the same
     * track, such as position ticks or a pause, don't relaunch it; tracks outside the list are
     * ignored.
     */
    fun onMusicSnapshot(snapshot: PlaybackSnapshot) {
        val index = session.musicLibraryTracks.indexOfFirst { it.track.id == snapshot.trackId }
        if (index < 0 || index == session.musicCurrentIndex) return
        session.musicCurrentIndex = index
        scheduleMusicPrefetch(index + 1)
    }

    /**
     * The pending prefetch is cancelled and its target reset, so the next scheduleMusicPrefetch
     * launches afresh even for the same index.
     */
    suspend fun onNetworkOffline() {
        musicPrefetchJob?.cancel()
        musicPrefetchJob = null
        prefetchTargetIndex = -1
        // Offline only downloaded tracks can follow the current one.
        session.musicLibraryTracks = session.musicLibraryTracks.filter { isTrackLocal(it.book.id, it.track.id) }
        // The index is recomputed against the filtered list: -1 when the playing track was removed
        // or nothing is loaded.
        session.musicCurrentIndex =
            session.musicLibraryTracks.indexOfFirst { it.track.id == playbackClient.snapshot.value.trackId }
    }

    /**
     * Checks music only: when the playing track's file is no longer local, the player is stopped
     * on the main dispatcher and the music state and current index are cleared.
     */
    suspend fun invalidatePlaybackIfLocalFilesMissing() {
        val snapshot = playbackClient.snapshot.value
        val trackId = snapshot.trackId ?: return
        if (!isMusicSnapshot(snapshot)) return
        val bookId = snapshot.bookId ?: findBookIdForTrack(trackId) ?: return
        if (isTrackLocal(bookId, trackId)) return
        withContext(Dispatchers.Main) { playbackClient.stopAndRelease() }
        session.musicCurrentIndex = -1
        uiState.update { it.copy(musicPlayback = MusicPlaybackUi()) }
    }

    /**
     * Tapping the track that is already loaded toggles play and pause instead of restarting it.
     */
    suspend fun onMusicTrackClick(track: MusicListTrack) {
        val snapshot = playbackClient.snapshot.value
        if (isMusicSnapshot(snapshot) && snapshot.trackId == track.trackId) {
            playbackClient.togglePlayPause()
        } else {
            playMusicTrackFromClick(track)
        }
    }

    fun resolvePlaybackTrack(playback: MusicPlaybackUi): MusicListTrack? =
        uiState.value.musicTrackList.firstOrNull { it.trackId == playback.trackId }

    /**
     * Plays [track] in the order of the visible list. The queue holds the track and the downloaded
     * tracks right after it; the rest are prefetched one by one or played at the queue's end.
     */
    suspend fun playMusicTrack(track: MusicListTrack, download: Boolean) {
        // The order is rebuilt from the list as visible now, with the network state at tap time,
        // so those decide which tracks follow; a track missing from the rebuilt list plays
        // nothing.
        val visible = visibleMusicTrackList(uiState.value.musicTrackList, uiState.value.isNetworkOnline)
        session.musicLibraryTracks = BuildMusicLibraryTracksMapper(this, visible, buildMusicTrackBookMap(visible))()
        val index = session.musicLibraryTracks.indexOfFirst { it.track.id == track.trackId }
        if (index < 0) return
        val entry = session.musicLibraryTracks[index]
        val resolved = findResolvedTrack(entry, track) ?: entry.track
        uiState.update { it.copy(musicPlaybackErrorRes = null) }
        // With download false, or when no download is needed, the track must already resolve
        // locally, or the default error is shown.
        val localTrack = if (download && needsDownload(entry, resolved)) {
            uiState.update { it.copy(musicPlayback = MusicPlaybackUi(track.trackId, track.title, isPreparing = true)) }
            val outcome = try {
                playMusicTrackOutcome(entry, resolved, createTrackProgressReporter(track.trackId))
            } finally {
                finishTrackDownloadUi(track.trackId)
            }
            outcome.track ?: return failMusicPlayback(outcome.failure)
        } else {
            ensureLocalTrack(entry.book.id, resolved) ?: return failMusicPlayback(null)
        }
        // end stops at the first non-local entry: with entries 6 and 7 local and 8 not, tapping
        // entry 5 queues 5, 6 and 7, and 5 is included whatever its state.
        var end = index + 1
        while (end < session.musicLibraryTracks.size &&
            session.musicLibraryTracks[end].let { isTrackLocal(it.book.id, it.track.id) }
        ) end++
        val queue = buildLocalQueue(session.musicLibraryTracks.subList(index, end), localTrack)
        if (queue.isEmpty()) return failMusicPlayback(null)
        // Clearing the cycle fields makes resolveCyclePlaybackUi return an empty state, and
        // musicStartedInSession lets handleMusicTrackEnded act.
        session.activeCycle = null
        session.activeAudiobookBookId = null
        session.musicStartedInSession = true
        session.musicCurrentIndex = index
        musicPlaybackQueue.set(session.musicLibraryTracks)
        // coerceAtLeast(0) starts at the head of the queue if the tapped id isn't found in it.
        playbackClient.playQueue(queue, queue.indexOfFirst { it.trackId == track.trackId }.coerceAtLeast(0))
        // A track that wasn't downloaded before the tap may be now, so the list's download flags
        // and the downloaded books are refreshed.
        if (!track.isDownloaded) {
            val downloaded = downloadedTrackIds(this)
            uiState.update { it.copy(musicTrackList = refreshMusicTrackListDownloadState(it.musicTrackList, downloaded)) }
            refreshDownloadedBooks()
        }
        // If that next entry is already queued, prefetchMusicTrack returns at once.
        scheduleMusicPrefetch(index + 1)
    }

    /**
     * Music state is always reset, preparing or not; a null failure maps to DOWNLOAD_FAILED.
     */
    private fun failMusicPlayback(failure: EnsureTrackOutcome.Failure?) {
        val res = playbackErrorRes(failure ?: EnsureTrackOutcome.Failure.DOWNLOAD_FAILED)
        uiState.update { it.copy(musicPlayback = MusicPlaybackUi(), musicPlaybackErrorRes = res) }
    }

    /** Acts only when the whole queue has ended; the player moves through queued tracks itself. */
    suspend fun handleMusicTrackEnded() {
        // Only a queue started from this list through playMusicTrack is continued here.
        if (!session.musicStartedInSession) return
        val snapshot = settledSnapshot(playbackClient) ?: return
        val endedId = snapshot.trackId ?: return
        // Tracks that aren't last in the queue are left to the player, which advances through the
        // queue itself.
        if (!isMusicSnapshot(snapshot) || playbackClient.queuedTrackIds().lastOrNull() != endedId) return
        val currentIndex = session.musicLibraryTracks.indexOfFirst { it.track.id == endedId }
        if (currentIndex >= 0) handleMusicTrackEnded(currentIndex)
    }

    /** Plays the first playable entry after [currentIndex]; offline only downloaded ones. */
    suspend fun playNextAvailableFrom(currentIndex: Int) {
        val online = uiState.value.isNetworkOnline
        for (entry in session.musicLibraryTracks.drop(currentIndex + 1)) {
            if (!online && !isTrackLocal(entry.book.id, entry.track.id)) continue
            // An entry absent from the visible list is skipped, because playback needs its list
            // item.
            val item = uiState.value.musicTrackList.firstOrNull { it.trackId == entry.track.id } ?: continue
            // Only the first playable entry is tried; if it fails, no later entry is attempted.
            playMusicTrackWithDownloadFlag(item)
            return
        }
    }

    suspend fun skipNext() {
        val current = session.musicLibraryTracks.indexOfFirst { it.track.id == playbackClient.snapshot.value.trackId }
        if (current < 0) return
        val next = session.musicLibraryTracks.getOrNull(current + 1) ?: return
        // When the next entry is already queued the player skips by itself; otherwise
        // playNextAvailableFromIndex is called with the current index.
        if (isAlreadyQueued(next.track.id)) playbackClient.skipToNext() else playNextAvailableFromIndex(current)
    }

    /**
     * Calls for the same index are ignored; a new index cancels the earlier job, so only one
     * prefetch runs at a time.
     */
    fun scheduleMusicPrefetch(fromIndex: Int) {
        if (prefetchTargetIndex == fromIndex) return
        musicPrefetchJob?.cancel()
        prefetchTargetIndex = fromIndex
        musicPrefetchJob = scope.launch { schedulePrefetch(this@LibraryMusicHandler, fromIndex) }
    }

    /** Makes the entry at [fromIndex] local and appends it behind the queue. */
    suspend fun prefetchMusicTrack(fromIndex: Int) {
        val entry = session.musicLibraryTracks.getOrNull(fromIndex) ?: return
        if (isAlreadyQueued(entry.track.id)) return
        // Offline, only entries already on disk are appended.
        if (!uiState.value.isNetworkOnline && !isTrackLocal(entry.book.id, entry.track.id)) return
        val resolved = resolveTrackFromBook(this, entry.book.id, entry, entry.track.id)
        // A failed download ends the prefetch silently; that entry is then played when the queue
        // ends.
        val localTrack = if (needsDownload(entry, resolved)) {
            ensureLocalTrack(entry.book.id, resolved) ?: return
        } else {
            trackDownloadEnsurer.resolveLocalTrack(entry.book.id, resolved)
        }
        markPrefetchedAndAppend(entry.track.id, localTrack)
        val downloaded = downloadedTrackIds(this)
        uiState.update { it.copy(musicTrackList = refreshMusicTrackListDownloadState(it.musicTrackList, downloaded)) }
    }

    /** One track's download; it reports as a batch of one. */
    suspend fun downloadTrackOnly(track: MusicListTrack) {
        // An item whose track can't be found does nothing.
        val resolved = findTrackForItem(this, track) ?: return
        val outcome = try {
            downloadItemTrack(this, track, resolved, Ref.IntRef(), 1)
        } finally {
            finishTrackDownloadUi(track.trackId)
        }
        // On failure the error is shown and the list left unchanged; on success the error is
        // cleared, download flags and downloaded books are refreshed, and the local library is
        // notified.
        if (outcome.track == null) {
            val res = playbackErrorRes(outcome.failure ?: EnsureTrackOutcome.Failure.DOWNLOAD_FAILED)
            uiState.update { it.copy(musicPlaybackErrorRes = res) }
            return
        }
        val downloaded = downloadedTrackIds(this)
        uiState.update {
            it.copy(musicPlaybackErrorRes = null, musicTrackList = refreshMusicTrackListDownloadState(it.musicTrackList, downloaded))
        }
        refreshDownloadedBooks()
        localLibraryNotifier.notifyLocalLibraryChanged()
    }

    /**
     * Each reporter owns its own TrackProgressReporter, so throttling restarts per download: 0.04
     * and 0.049 share bucket 0, and 0.05 moves to bucket 1 and is reported.
     */
    fun createTrackProgressReporter(trackId: String): (Float) -> Unit {
        val reporter = TrackProgressReporter()
        return { fraction ->
            // Reports only when the 5 % bucket changes.
            val bucket = (fraction * 20).toInt()
            if (bucket != reporter.lastBucket) {
                reporter.lastBucket = bucket
                musicDownloadNotifier.updateTrack(trackId, fraction)
            }
        }
    }

    /**
     * null ends this track's progress entry in the notifier.
     */
    fun finishTrackDownloadUi(trackId: String) {
        musicDownloadNotifier.updateTrack(trackId, null)
        // A running download-all keeps its counts; anything else is cleared.
        if (downloadAllJob?.isActive != true) musicDownloadNotifier.clear()
        // Only a preparing state for this same track is released; another track's state is left as
        // it is.
        uiState.update { state ->
            if (state.musicPlayback.trackId == trackId && state.musicPlayback.isPreparing) {
                state.copy(musicPlayback = state.musicPlayback.copy(isPreparing = false))
            } else {
                state
            }
        }
    }

    suspend fun refreshDownloadedBooks() {
        val ids = downloadedBookIds(this)
        uiState.update { it.copy(downloadedBookIds = ids) }
    }

    /** Listened stores progress at the track's end; unlistened at its start (cleared for the first). */
    suspend fun toggleListened(track: MusicListTrack) {
        val tracks = catalogRepository.getTracksForBook(track.bookId)
        val target = tracks.firstOrNull { it.id == track.trackId } ?: return
        val now = System.currentTimeMillis()
        // Unmarking the track that comes first in getTracksForBook's order clears the book's local
        // progress and pushes a start-of-book row, since there is no earlier track to leave
        // progress on.
        if (track.isListened && target.id == tracks.first().id) {
            catalogRepository.clearProgress(track.bookId)
            pushProgressQuietly(progressSyncRepository, AudiobookProgress(track.bookId, target.id, 0L, now))
        } else {
            // Marking stores the track's end, or 0 when the duration is unknown; unmarking stores
            // its start, which musicListOf reads as not listened for this track but listened for
            // earlier ones.
            val positionMs = if (track.isListened) 0L else target.durationMs ?: 0L
            storeProgress(scope, catalogRepository, progressSyncRepository, AudiobookProgress(track.bookId, target.id, positionMs, now))
        }
        // The list is rebuilt from the catalog without the offline filter, keeping prefetch marks
        // from the current list.
        val list = buildMusicTrackListForCatalogUpdate(false)
        uiState.update { it.copy(musicTrackList = list) }
    }

    /**
     * When the continuation is this method's own frame with the top label bit set, it is being
     * resumed and returns its stored result or rethrows; otherwise a new frame records the
     * argument and starts the body on it, which returns either the map or the suspension marker.
     * Each distinct book id is loaded once, and ids with no catalog book are dropped.
     */
    suspend fun buildMusicTrackBookMap(tracks: List<MusicListTrack>): Map<String, Book> =
        suspendCoroutineUninterceptedOrReturn { uCont ->
            val resumed = uCont as? BuildMusicTrackBookMapContinuation
            if (resumed != null && (resumed.label and Int.MIN_VALUE) != 0) {
                resumedValue(resumed.result)
            } else {
                @Suppress("UNCHECKED_CAST")
                val frame = BuildMusicTrackBookMapContinuation(this, uCont as Continuation<Any?>)
                frame.tracks = tracks
                frame.label = 1
                val step: suspend () -> Map<String, Book> = {
                    tracks.map { it.bookId }.distinct().mapNotNull { catalogRepository.getBook(it) }.associateBy { it.id }
                }
                step.startCoroutineUninterceptedOrReturn(frame)
            }
        }

    /**
     * Same resume check as above. localWhenOffline chooses the local-only filter over all resolved
     * entries, and passing an empty previous list drops every prefetch mark.
     */
    suspend fun buildMusicTrackList(localWhenOffline: Boolean): List<MusicListTrack> =
        suspendCoroutineUninterceptedOrReturn { uCont ->
            val resumed = uCont as? BuildMusicTrackListContinuation
            if (resumed != null && (resumed.label and Int.MIN_VALUE) != 0) {
                resumedValue(resumed.result)
            } else {
                @Suppress("UNCHECKED_CAST")
                val frame = BuildMusicTrackListContinuation(this, uCont as Continuation<Any?>)
                frame.localWhenOffline = localWhenOffline
                frame.label = 1
                val step: suspend () -> List<MusicListTrack> = {
                    val entries = if (localWhenOffline) BuildMusicLibraryTracksLocalFilter(this)() else resolveMusicLibraryTracks(this)
                    musicListOf(entries, BuildMusicTrackListDownloadedIdsAction(this)(), emptyList())
                }
                step.startCoroutineUninterceptedOrReturn(frame)
            }
        }

    /** Like buildMusicTrackList after a catalog change: refreshes the candidates, keeps prefetch marks. */
    suspend fun buildMusicTrackListForCatalogUpdate(localWhenOffline: Boolean): List<MusicListTrack> =
        suspendCoroutineUninterceptedOrReturn { uCont ->
            val resumed = uCont as? BuildMusicTrackListForCatalogUpdateContinuation
            if (resumed != null && (resumed.label and Int.MIN_VALUE) != 0) {
                resumedValue(resumed.result)
            } else {
                @Suppress("UNCHECKED_CAST")
                val frame = BuildMusicTrackListForCatalogUpdateContinuation(this, uCont as Continuation<Any?>)
                // Read before the body runs, so prefetch marks come from the list as it stood at
                // the call.
                val previous = uiState.value.musicTrackList
                frame.previous = previous
                frame.label = 1
                // musicCandidates is refreshed even when the result uses the offline filter.
                val step: suspend () -> List<MusicListTrack> = {
                    session.musicCandidates = resolveMusicLibraryTracks(this)
                    val entries = if (localWhenOffline) BuildMusicLibraryTracksLocalFilter(this)() else session.musicCandidates
                    musicListOf(entries, BuildMusicTrackListForCatalogUpdateDownloadedIdsAction(this)(), previous)
                }
                step.startCoroutineUninterceptedOrReturn(frame)
            }
        }

    /**
     * Same frame pattern; the resumed path rethrows any failure, discards the value and returns
     * Unit.
     */
    suspend fun appendPrefetchedQueueItem(trackId: String, localTrack: Track): Unit =
        suspendCoroutineUninterceptedOrReturn { uCont ->
            val resumed = uCont as? AppendPrefetchedQueueItemContinuation
            if (resumed != null && (resumed.label and Int.MIN_VALUE) != 0) {
                resumedValue(resumed.result)
                Unit
            } else {
                @Suppress("UNCHECKED_CAST")
                val frame = AppendPrefetchedQueueItemContinuation(this, uCont as Continuation<Any?>)
                frame.trackId = trackId
                frame.localTrack = localTrack
                frame.label = 1
                val step: suspend () -> Unit = { appendIfNextInQueue(trackId, localTrack) }
                step.startCoroutineUninterceptedOrReturn(frame)
            }
        }

    /**
     * Only a playing music queue takes the track, and only right behind the entry before it, so
     * the queue keeps list order.
     */
    private suspend fun appendIfNextInQueue(trackId: String, localTrack: Track) {
        // Nothing is appended while anything but music is loaded.
        if (!isMusicSnapshot(playbackClient.snapshot.value)) return
        if (AppendPrefetchedAlreadyQueuedCheck(this, trackId)()) return
        // A trackId missing from the list gives index -1, and getOrNull(-2) is null; the first
        // entry has no predecessor either, so neither is ever appended.
        val index = session.musicLibraryTracks.indexOfFirst { it.track.id == trackId }
        val previousId = session.musicLibraryTracks.getOrNull(index - 1)?.track?.id ?: return
        // With the queue ending at entry 4, only entry 5 may join.
        if (playbackClient.queuedTrackIds().lastOrNull() != previousId) return
        val book = session.musicLibraryTracks[index].book
        // A track without a local path can't be queued.
        val path = localTrack.localPath ?: return
        val item = QueuePlayItem(
            trackId = trackId,
            bookId = book.id,
            title = localTrack.title,
            artist = resolvedAuthor(book),
            albumTitle = book.title,
            localPath = path,
            contentType = ContentType.MUSIC,
            durationMs = localTrack.durationMs,
        )
        AppendPrefetchedQueueItemAction(this, item)()
    }

    private suspend fun musicListOf(
        entries: List<MusicLibraryTrack>,
        downloadedTrackIds: Set<String>,
        previous: List<MusicListTrack>,
    ): List<MusicListTrack> {
        // Progress is one row per book, fetched in a single call for all distinct books.
        val progressByBook = catalogRepository.getProgressByBookIds(entries.map { it.book.id }.distinct())
        val prefetched = previous.filter { it.isPrefetched }.map { it.trackId }.toSet()
        // Only tracks in entries have a sortOrder here; progress on any other track gives null and
        // so not listened. With progress on sortOrder 3, tracks 1 and 2 are listened, and track 3
        // counts only once positionMs reaches its duration.
        val sortOrderById = entries.associate { it.track.id to it.track.sortOrder }
        return entries.map { entry ->
            val progress = progressByBook[entry.book.id]
            // Listened: progress stands on a later track, or at this track's end.
            val listened = progress != null && sortOrderById[progress.trackId]?.let { order ->
                order > entry.track.sortOrder ||
                    (progress.trackId == entry.track.id && progress.positionMs >= (entry.track.durationMs ?: Long.MAX_VALUE))
            } == true
            MusicListTrack(
                trackId = entry.track.id,
                bookId = entry.book.id,
                title = entry.track.title,
                artist = resolvedAuthor(entry.book),
                durationMs = entry.track.durationMs,
                isDownloaded = entry.track.id in downloadedTrackIds,
                isPrefetched = entry.track.id in prefetched,
                isListened = listened,
            )
        }
    }
}
