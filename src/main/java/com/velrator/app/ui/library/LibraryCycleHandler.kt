/*
 * Drives audiobook cycle playback and downloads for the library screen, writing visible results
 * into the shared uiState flow and playback bookkeeping into the shared LibrarySession. Starting a
 * cycle or a chapter first makes one track local, then builds a queue of the contiguous downloaded
 * tracks through cycleEntries and hands it to startQueue. Player snapshots reach
 * onAudiobookSnapshot, which persists progress. When the last queued track ends,
 * handleAudiobookTrackEnded fetches the next chapter and starts a fresh queue. Every download
 * failure funnels into failCyclePlayback, which sets an error resource and drops a preparing
 * state.
 */
package com.velrator.app.ui.library

import com.velrator.app.data.local.CatalogRepository
import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.data.local.TrackDownloadEnsurer
import com.velrator.app.data.local.downloadFailure
import com.velrator.app.data.remote.DownloadRepository
import com.velrator.app.data.remote.ProgressSyncRepository
import com.velrator.app.data.remote.SessionRepository
import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.ContentType
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.Track
import com.velrator.app.domain.progress.CycleResumeTarget
import com.velrator.app.domain.progress.resolveCycleResumeTarget
import com.velrator.app.playback.CycleQueueResult
import com.velrator.app.playback.MusicDownloadNotifier
import com.velrator.app.playback.PlaybackClient
import com.velrator.app.playback.PlaybackQueueBuilder
import com.velrator.app.playback.PlaybackSnapshot
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Cycle playback (from the resume point, a chapter, on to the next book at a queue end), cycle and
 * book downloads, and listened marks. uiState is the view model's flow.
 */
internal class LibraryCycleHandler(
    val scope: CoroutineScope,
    val uiState: MutableStateFlow<LibraryUiState>,
    val session: LibrarySession,
    val catalogRepository: CatalogRepository,
    val playbackQueueBuilder: PlaybackQueueBuilder,
    val trackDownloadEnsurer: TrackDownloadEnsurer,
    val downloadRepository: DownloadRepository,
    val playbackClient: PlaybackClient,
    val progressSyncRepository: ProgressSyncRepository,
    val sessionRepository: SessionRepository,
    val musicDownloadNotifier: MusicDownloadNotifier,
    val playbackErrorRes: (EnsureTrackOutcome.Failure) -> Int,
) {
    /**
     * Stamps the progress with the current wall-clock time; storeProgress awaits the local save,
     * so the save is done on return while the backend push may still be running.
     */
    suspend fun persistAudiobookProgress(bookId: String, trackId: String, positionMs: Long) {
        val progress = AudiobookProgress(bookId, trackId, positionMs, System.currentTimeMillis())
        storeProgress(scope, catalogRepository, progressSyncRepository, progress)
    }

    suspend fun markCycleListened(cycle: Cycle) {
        markCycleListenedProgress(cycle)
    }

    /**
     * Pushes are awaited one book at a time and failures are swallowed, so this returns after
     * every book was tried; books with no tracks are skipped.
     */
    suspend fun markCycleUnlistened(cycle: Cycle) {
        clearCycleProgress(cycle)
        // The backend keeps its rows; a start-of-book row keeps the next pull from restoring them.
        val tracksByBookId = loadTracksByBookId(cycle, cycle.id)
        val now = System.currentTimeMillis()
        cycle.books.forEach { book ->
            val first = tracksByBookId[book.id].orEmpty().minByOrNull { it.sortOrder } ?: return@forEach
            pushProgressQuietly(progressSyncRepository, AudiobookProgress(book.id, first.id, 0L, now))
        }
    }

    /**
     * Saves audiobook progress (a cycle's or a single book's) when the track or play state changes,
     * and every 10 s.
     */
    suspend fun onAudiobookSnapshot(snapshot: PlaybackSnapshot) {
        // Snapshots without a book or track are ignored.
        val bookId = snapshot.bookId ?: return
        val trackId = snapshot.trackId ?: return
        // Read before the update below, so a switch to another book in the cycle can still be
        // detected.
        val previousBookId = session.activeAudiobookBookId
        // The active book moves only to books of the active cycle; a book outside it leaves the
        // field as it was.
        if (session.activeCycle?.books?.any { it.id == bookId } == true) session.activeAudiobookBookId = bookId
        // The key buckets position into 10-second windows: 12_345 ms and 19_999 ms both give
        // bucket 1, so only the first saves unless the track or play state changes, and 20_000 ms
        // starts bucket 2.
        val key = Triple(trackId, snapshot.isPlaying, snapshot.positionMs / 10_000)
        if (key == session.lastSavedAudiobookKey) return
        session.lastSavedAudiobookKey = key
        // Moved on in the queue from another book's chapter: that book was heard to the chapter's end.
        val queued = playbackClient.queuedTrackIds()
        // A track not in the queue gives indexOf -1 and index -2, and getOrNull turns that, like
        // the queue's first position, into null, so nothing is backfilled.
        val endedId = queued.getOrNull(queued.indexOf(trackId) - 1)
        if (previousBookId != null && previousBookId != bookId && endedId != null) {
            // The ended chapter is saved at its duration, or at 0 when the duration is unknown.
            findTrackInBook(previousBookId, endedId)?.let { persistAudiobookProgress(previousBookId, it.id, it.durationMs ?: 0L) }
        }
        persistAudiobookProgress(bookId, trackId, snapshot.positionMs)
    }

    /**
     * A preparing state is returned untouched, so download progress survives incoming snapshots;
     * otherwise the snapshot is shown only when its book belongs to the active cycle, and anything
     * else yields an empty CyclePlaybackUi.
     */
    fun resolveCyclePlaybackUi(snapshot: PlaybackSnapshot): CyclePlaybackUi {
        val current = uiState.value.cyclePlayback
        if (current.isPreparing) return current
        val cycle = session.activeCycle ?: return CyclePlaybackUi()
        val bookId = snapshot.bookId ?: return CyclePlaybackUi()
        if (cycle.books.none { it.id == bookId }) return CyclePlaybackUi()
        return CyclePlaybackUi(
            cycleId = cycle.id,
            bookId = bookId,
            trackId = snapshot.trackId,
            isPlaying = snapshot.isPlaying,
            chapters = uiState.value.tracksByBookId[bookId].orEmpty(),
        )
    }

    /** Plays from the resume point; a fully listened cycle starts over. Downloads the start first. */
    suspend fun startCycle(cycle: Cycle) {
        val tracksByBookId = loadTracksByBookId(cycle, cycle.id)
        // The stored resume target wins; failing that, the first book that has tracks starts at
        // its lowest sortOrder track at 0 ms, and with no tracks at all nothing happens.
        val resume = resolveCycleResumeTarget(cycle, tracksByBookId, loadCycleProgress(cycle))
            ?: cycle.books.firstNotNullOfOrNull { book ->
                tracksByBookId[book.id]?.minByOrNull { it.sortOrder }?.let { CycleResumeTarget(book, it, 0L) }
            }
            ?: return
        // Only the download path shows a preparing state with progress; a start track that is
        // already local goes straight to the queue.
        val localTrack = if (needsDownload(resume)) {
            uiState.update {
                it.copy(
                    cyclePlaybackErrorRes = null,
                    cyclePlayback = CyclePlaybackUi(cycleId = cycle.id, isPreparing = true, downloadProgress = 0f),
                )
            }
            val outcome = ensureStartOutcome(resume, cycleProgressReporter())
            // A null track means the ensure failed; failCyclePlayback then clears the preparing
            // state set just above.
            outcome.track ?: return failCyclePlayback(outcome.failure)
        } else {
            trackDownloadEnsurer.resolveLocalTrack(resume.book.id, resume.track)
        }
        val entries = cycleEntries(cycle, resume.book, localTrack)
        startQueue(cycle, resume.book, localTrack, buildCycleQueueResult(entries, localTrack), resume.positionMs)
    }

    /**
     * The chapter's book must be in this cycle, or the call does nothing; playback always starts
     * at 0 ms, whatever progress is stored.
     */
    suspend fun playChapter(cycle: Cycle, track: Track) {
        val book = cycle.books.firstOrNull { it.id == track.bookId } ?: return
        val outcome = ensureNextTrackLocal(book, track)
        val localTrack = outcome.track ?: return failCyclePlayback(outcome.failure)
        startQueue(cycle, book, localTrack, buildQueueResult(cycleEntries(cycle, book, localTrack), localTrack), 0L)
    }

    /** Acts only when the whole queue has ended: goes on with the next chapter or book. */
    suspend fun handleAudiobookTrackEnded() {
        val cycle = session.activeCycle ?: return
        // settledSnapshot waits up to a second for the player to stop; if it keeps playing, it
        // moved to the next queued item by itself and nothing is done here.
        val snapshot = settledSnapshot(playbackClient) ?: return
        val endedId = snapshot.trackId ?: return
        // The end of a track that isn't last in the queue also returns here, because the player
        // continues through queued items on its own.
        if (snapshot.contentType != ContentType.AUDIOBOOK || playbackClient.queuedTrackIds().lastOrNull() != endedId) return
        val bookId = snapshot.bookId ?: findBookIdForTrack(endedId) ?: return
        val ended = findTrackInBook(bookId, endedId) ?: return
        // The ended chapter is saved at its full duration, falling back to the snapshot's
        // duration, so it reads as listened before the next one starts.
        persistAudiobookProgress(bookId, ended.id, ended.durationMs ?: snapshot.durationMs)
        // Null means nothing follows in the cycle, so playback stops here.
        val (nextBook, nextTrack) = nextInCycle(cycle, bookId, ended) ?: return
        val outcome = ensureNextTrackLocal(nextBook, nextTrack)
        val localTrack = outcome.track ?: return failCyclePlayback(outcome.failure)
        startQueue(cycle, nextBook, localTrack, buildQueueResult(cycleEntries(cycle, nextBook, localTrack), localTrack), 0L)
    }

    /** Downloads a cycle one book at a time, so the card's progress moves per book. */
    suspend fun downloadCycle(cycle: Cycle) {
        // Without a session there is no token, so the not-signed-in error is shown and no download
        // starts.
        val accessToken = sessionRepository.currentSession()?.accessToken
            ?: return failCyclePlayback(EnsureTrackOutcome.Failure.NOT_SIGNED_IN)
        uiState.update {
            it.copy(
                cyclePlaybackErrorRes = null,
                cyclePlayback = CyclePlaybackUi(cycleId = cycle.id, isPreparing = true, downloadProgress = 0f),
            )
        }
        try {
            cycle.books.forEachIndexed { index, book ->
                downloadCycleTracks(cycle.copy(books = listOf(book), bookOrder = listOf(book.slug)), accessToken)
                uiState.update {
                    it.copy(cyclePlayback = it.cyclePlayback.copy(downloadProgress = (index + 1f) / cycle.books.size))
                }
            }
        } catch (e: IOException) {
            return failCyclePlayback(downloadFailure(e))
        }
        // The preparing state is cleared only while it still belongs to this cycle, so a cycle
        // started in the meantime keeps its own state.
        uiState.update {
            if (it.cyclePlayback.isPreparing && it.cyclePlayback.cycleId == cycle.id) it.copy(cyclePlayback = CyclePlaybackUi()) else it
        }
    }

    /** Downloads one book, reporting whole-book progress through the download notifier. */
    suspend fun downloadBook(book: Book) {
        // Whole-book progress is (index + fraction) / size: the second of 4 tracks at half done
        // reports (1 + 0.5) / 4 = 0.375. The first failing track stops the loop and shows a cycle
        // playback error.
        val tracks = loadSortedTracks(book)
        tracks.forEachIndexed { index, track ->
            val outcome = trackDownloadEnsurer.ensureTrackLocal(book.id, track) { fraction ->
                musicDownloadNotifier.updateBook(book.id, (index + fraction) / tracks.size)
            }
            if (outcome.track == null) return failCyclePlayback(outcome.failure)
        }
    }

    /**
     * A null failure is reported as DOWNLOAD_FAILED; a state that isn't preparing is kept as it
     * was, and only the error resource is set.
     */
    fun failCyclePlayback(failure: EnsureTrackOutcome.Failure?) {
        val res = playbackErrorRes(failure ?: EnsureTrackOutcome.Failure.DOWNLOAD_FAILED)
        uiState.update {
            it.copy(
                cyclePlaybackErrorRes = res,
                cyclePlayback = if (it.cyclePlayback.isPreparing) CyclePlaybackUi() else it.cyclePlayback,
            )
        }
    }

    /**
     * Limits UI updates to 20 buckets: 0.10 and 0.14 both fall in bucket 2, so the second is
     * dropped, and 0.15 starts bucket 3. The bucket state lives in the returned closure, so each
     * reporter counts from scratch.
     */
    private fun cycleProgressReporter(): (Float) -> Unit {
        val state = DownloadProgressBucketState()
        return { fraction ->
            val bucket = (fraction * 20).toInt()
            if (bucket != state.lastBucket) {
                state.lastBucket = bucket
                uiState.update { it.copy(cyclePlayback = it.cyclePlayback.copy(downloadProgress = fraction)) }
            }
        }
    }

    /**
     * The queue: the start track and the downloaded tracks after it in cycle order, up to the first
     * one that is not local; that one is fetched when the queue ends.
     */
    private suspend fun cycleEntries(cycle: Cycle, book: Book, startTrack: Track): List<Pair<Book, Track>> {
        val entries = mutableListOf<Pair<Book, Track>>()
        // dropWhile skips the books before the start book; if that book isn't in the cycle,
        // nothing remains and the list is empty.
        for (cycleBook in cycle.books.dropWhile { it.id != book.id }) {
            for (track in loadSortedTracks(cycleBook)) {
                // Within the start book, earlier chapters are skipped; later books contribute all
                // their chapters.
                if (cycleBook.id == book.id && track.sortOrder < startTrack.sortOrder) continue
                // The start track is used as passed, because the caller has already made it local.
                val local = if (track.id == startTrack.id) startTrack else trackDownloadEnsurer.resolveLocalTrack(cycleBook.id, track)
                // The first non-local track ends the list even when later ones are local, so the
                // queue stays contiguous.
                if (local.localPath.isNullOrBlank()) return entries
                entries += cycleBook to local
            }
        }
        return entries
    }

    /**
     * Looks for the next sortOrder in the same book, then for the first track of each later book,
     * skipping books with no tracks; null when the book isn't in the cycle or nothing follows.
     */
    private suspend fun nextInCycle(cycle: Cycle, bookId: String, ended: Track): Pair<Book, Track>? {
        val bookIndex = cycle.books.indexOfFirst { it.id == bookId }
        if (bookIndex < 0) return null
        val book = cycle.books[bookIndex]
        loadSortedTracks(book).firstOrNull { it.sortOrder > ended.sortOrder }?.let { return book to it }
        for (nextBook in cycle.books.drop(bookIndex + 1)) {
            loadSortedTracks(nextBook).firstOrNull()?.let { return nextBook to it }
        }
        return null
    }

    /**
     * An empty queue fails with the default error. Session fields are set before playQueue so that
     * snapshots from the new queue resolve as cycle playback, and musicCurrentIndex -1 marks no
     * music entry as current.
     */
    private suspend fun startQueue(cycle: Cycle, book: Book, track: Track, result: CycleQueueResult, positionMs: Long) {
        if (result.items.isEmpty()) return failCyclePlayback(null)
        session.activeCycle = cycle
        session.activeAudiobookBookId = book.id
        session.musicCurrentIndex = -1
        uiState.update {
            it.copy(
                cyclePlaybackErrorRes = null,
                cyclePlayback = CyclePlaybackUi(
                    cycleId = cycle.id,
                    bookId = book.id,
                    trackId = track.id,
                    isPlaying = true,
                    chapters = it.tracksByBookId[book.id].orEmpty(),
                ),
            )
        }
        playbackClient.playQueue(result.items, result.startIndex, positionMs)
    }
}

/** Saves progress locally and sends it to the backend without waiting; send failures are ignored. */
internal suspend fun storeProgress(
    scope: CoroutineScope,
    catalogRepository: CatalogRepository,
    progressSyncRepository: ProgressSyncRepository,
    progress: AudiobookProgress,
) {
    // The push is launched in the given scope, so cancelling that scope can drop a push that is
    // still in flight.
    catalogRepository.saveProgress(progress)
    scope.launch { pushProgressQuietly(progressSyncRepository, progress) }
}

/**
 * Only IOException is swallowed; every other exception, cancellation included, still propagates.
 */
internal suspend fun pushProgressQuietly(progressSyncRepository: ProgressSyncRepository, progress: AudiobookProgress) {
    try {
        progressSyncRepository.pushProgress(progress)
    } catch (_: IOException) {
    }
}

/**
 * The snapshot once the player has stopped after a track end; null while it plays on, i.e. it moved
 * to the next queued track by itself.
 */
internal suspend fun settledSnapshot(playbackClient: PlaybackClient): PlaybackSnapshot? =
    withTimeoutOrNull(1_000) { playbackClient.snapshot.first { !it.isPlaying } }
