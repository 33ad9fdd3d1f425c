/*
 * Drives one book's screen through a single BookDetailUiState flow that every action rewrites with
 * update. The book arrives through bindBook or loadBook and is kept in a field; each action
 * returns early until it is set. Otherwise it runs in viewModelScope, writes to the catalog,
 * download or progress repositories, and ends with loadBook so that tracks, progress and the
 * continue card are recomputed. Two collectors on the player's snapshot keep the playback fields
 * live. Playback and the sleep timer each keep one job that a new request cancels.
 */
package com.velrator.app.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velrator.app.R
import com.velrator.app.data.local.CatalogRepository
import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.data.local.LocalLibraryNotifier
import com.velrator.app.data.local.TrackDownloadEnsurer
import com.velrator.app.data.remote.DownloadRepository
import com.velrator.app.data.remote.ProgressSyncRepository
import com.velrator.app.data.remote.SessionRepository
import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.ContentType
import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack
import com.velrator.app.domain.progress.BookContinueState
import com.velrator.app.domain.progress.isBookListened
import com.velrator.app.domain.progress.resolveAudiobookPlaybackStartMs
import com.velrator.app.domain.progress.resolveBookResumeTarget
import com.velrator.app.playback.MusicPlaybackQueue
import com.velrator.app.playback.PlaybackClient
import com.velrator.app.playback.PlaybackQueueBuilder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * One book's screen: its chapters and saved progress, playing a chapter, the controls, listened
 * marks, downloads, the sleep timer, the chapter search and the chapter list.
 */
@HiltViewModel
class BookDetailViewModel @Inject constructor(
    internal val catalogRepository: CatalogRepository,
    private val sessionRepository: SessionRepository,
    private val downloadRepository: DownloadRepository,
    private val progressSyncRepository: ProgressSyncRepository,
    internal val playbackClient: PlaybackClient,
    internal val playbackQueueBuilder: PlaybackQueueBuilder,
    internal val trackDownloadEnsurer: TrackDownloadEnsurer,
    internal val localLibraryNotifier: LocalLibraryNotifier,
    internal val musicPlaybackQueue: MusicPlaybackQueue,
) : ViewModel() {
    /**
     * Every change goes through update, which applies the copy atomically against the latest
     * value, so coroutines running at once don't overwrite each other's fields.
     */
    internal val _uiState = MutableStateFlow(BookDetailUiState())
    val uiState: StateFlow<BookDetailUiState> = _uiState.asStateFlow()

    /**
     * seekToFraction falls back on this track's duration while the state's durationMs is still
     * zero.
     */
    internal var currentTrack: Track? = null

    /**
     * Set by bindBook or loadBook; until then every action that needs a book does nothing.
     */
    private var book: Book? = null
    /**
     * At most one play request runs, because playTrack cancels the previous job before starting
     * the next.
     */
    private var playJob: Job? = null
    /**
     * The pending sleep timer, if any, replaced or cancelled by each choice in onSelectSleepTimer.
     */
    private var sleepTimerJob: Job? = null

    /**
     * Both collectors live as long as the view model. The first handles every snapshot, position
     * ticks included. The second sees only changes of track id, since distinctUntilChanged drops
     * repeats.
     */
    init {
        viewModelScope.launch {
            playbackClient.snapshot.collect { PlaybackSnapshotHandler(this@BookDetailViewModel)(it) }
        }
        viewModelScope.launch {
            playbackClient.snapshot.map { it.trackId }.distinctUntilChanged()
                .collect(CurrentTrackCollector(this@BookDetailViewModel))
        }
    }

    /**
     * Makes the book available to actions and to the screen at once, without loading tracks or
     * progress.
     */
    fun bindBook(book: Book) {
        this.book = book
        _uiState.update { it.copy(book = book) }
    }

    suspend fun loadBook(book: Book) {
        this.book = book
        val (tracks, progress) = BookTracksAndProgressLoader(this, book)(viewModelScope)
        // Sorting by sortOrder serves only the listened and continue checks; the state keeps the
        // tracks in the order they were loaded.
        val sorted = tracks.sortedBy { it.sortOrder }
        val listened = isBookListened(sorted, progress)
        _uiState.update {
            it.copy(
                book = book,
                tracks = tracks,
                audiobookProgress = progress,
                continueState = continueState(book, sorted, progress, listened),
                isBookListened = listened,
            )
        }
        // The player's state is read again now that this book's tracks are known.
        val snapshot = playbackClient.snapshot.value
        PlaybackSnapshotHandler(this)(snapshot)
        // Called directly because the distinctUntilChanged collector in init would not emit again
        // for a track id it has already passed on.
        CurrentTrackCollector(this).emit(snapshot.trackId)
    }

    /**
     * Each of these wrappers builds a one-shot helper with this view model and runs it with
     * viewModelScope.
     */
    internal suspend fun loadBookDetailAudiobookTracksServerFirst(book: Book): List<Track> =
        SortedBookTracksLoader(this, book)(viewModelScope)

    internal suspend fun ensureBookDetailTrackDownloadedOutcome(book: Book, track: Track): EnsureTrackOutcome =
        TrackOutcomeLoader(this, book, track)(viewModelScope)

    internal suspend fun refreshedTracksForQueue(book: Book): List<Track> = loadRefreshedTracks(book)

    internal suspend fun loadMusicLibraryTracksForTrack(track: Track): List<MusicLibraryTrack> =
        LibraryTracksLoader(this, track)(viewModelScope)

    internal suspend fun ensureMusicLibraryTrackDownloaded(entry: MusicLibraryTrack, track: Track): Track? =
        LocalTrackResolver(this, entry, track)(viewModelScope)

    /**
     * Maps a failed outcome to the text to show. NO_SPACE shares the download-failed text, and
     * downloadTrack raises the out-of-space dialog for it separately. A null failure gives no
     * text.
     */
    fun playbackErrorRes(failure: EnsureTrackOutcome.Failure?): Int? = when (failure) {
        EnsureTrackOutcome.Failure.NOT_SIGNED_IN -> R.string.book_error_not_signed_in
        EnsureTrackOutcome.Failure.OFFLINE -> R.string.book_error_offline
        EnsureTrackOutcome.Failure.DOWNLOAD_FAILED, EnsureTrackOutcome.Failure.NO_SPACE -> R.string.book_error_download_failed
        null -> null
    }

    fun playTrack(track: Track) {
        val book = book ?: return
        playJob?.cancel()
        playJob = viewModelScope.launch {
            // Records the track being prepared until the job ends.
            _uiState.update { it.copy(preparingActionKey = track.id) }
            try {
                BookDetailViewModelPlayTrack(book, this@BookDetailViewModel, track)(this)
            } finally {
                // Runs on success, failure and cancellation alike, clearing the busy key and any
                // chapter download fraction.
                _uiState.update { it.copy(preparingActionKey = null, trackDownloadProgress = null) }
            }
        }
    }

    fun continueListening() {
        val book = book ?: return
        viewModelScope.launch {
            val sorted = loadBookTracks(book)
            // The resume chapter comes from freshly read progress rather than from the state; a
            // book with no tracks plays nothing.
            val track = resumeTrack(sorted, catalogRepository.getProgress(book.id)) ?: return@launch
            // Goes through playTrack, so the new job is tracked in playJob and can be cancelled
            // like any other.
            playTrack(track)
        }
    }

    fun pauseOrResume() {
        playbackClient.togglePlayPause()
    }

    fun seekBy(deltaMs: Long) {
        playbackClient.seekBy(deltaMs)
    }

    fun seekToFraction(fraction: Float) {
        // Uses the player's duration when it is positive, and otherwise the current track's; with
        // neither, the seek is skipped.
        val durationMs = _uiState.value.durationMs.takeIf { it > 0L } ?: currentTrack?.durationMs ?: return
        // The fraction is clamped first: with a duration of 600000 ms, 0.25 seeks to 150000 and
        // 1.3 seeks to 600000.
        playbackClient.seekTo((durationMs * fraction.coerceIn(0f, 1f)).toLong())
    }

    fun markTrackListened(track: Track) {
        val book = book ?: return
        viewModelScope.launch {
            // The chapter's end is saved as the position, or 0 when its duration is unknown;
            // loadBook then recomputes the listened marks.
            saveProgress(AudiobookProgress(book.id, track.id, track.durationMs ?: 0L, System.currentTimeMillis()))
            loadBook(book)
        }
    }

    fun markTrackUnlistened(track: Track) {
        val book = book ?: return
        viewModelScope.launch {
            // Unlistening the first chapter leaves no progress at all.
            if (loadBookTracks(book).firstOrNull()?.id == track.id) {
                clearProgress(book)
            } else {
                // Position 0 on this chapter makes the chapter rows show every earlier chapter as
                // heard, and this one and the later ones as unheard.
                saveProgress(AudiobookProgress(book.id, track.id, 0L, System.currentTimeMillis()))
            }
            loadBook(book)
        }
    }

    fun toggleBookListened() {
        val book = book ?: return
        viewModelScope.launch {
            val sorted = loadBookTracks(book)
            // A book without tracks has nothing to toggle.
            val last = sorted.lastOrNull() ?: return@launch
            if (isBookListened(sorted, catalogRepository.getProgress(book.id))) {
                clearProgress(book)
                _uiState.update { it.copy(message = R.string.book_message_book_unlistened) }
            } else {
                // Marking the whole book heard saves the end of its last chapter as the progress.
                saveProgress(AudiobookProgress(book.id, last.id, last.durationMs ?: 0L, System.currentTimeMillis()))
                _uiState.update { it.copy(message = R.string.book_message_book_listened) }
            }
            loadBook(book)
        }
    }

    fun requestDownload() {
        _uiState.update { it.copy(showDownloadSheet = true) }
    }

    fun dismissDownloadSheet() {
        _uiState.update { it.copy(showDownloadSheet = false) }
    }

    fun downloadBook() {
        val book = book ?: return
        dismissDownloadSheet()
        viewModelScope.launch {
            // Only chapters without a local file are fetched, so a partly downloaded book resumes
            // where it stopped.
            val pending = loadBookTracks(book).filter { it.localPath.isNullOrBlank() }
            _uiState.update { it.copy(bookDownloadProgress = 0f, downloadError = null) }
            pending.forEachIndexed { index, track ->
                val done = downloadTrack(book, track)
                // The fraction is updated after each chapter: with four pending, the second
                // success gives 2 / 4 = 0.5. A failure sets it to null and ends the loop, so later
                // chapters are not tried and no success message is shown.
                _uiState.update { it.copy(bookDownloadProgress = if (done) (index + 1f) / pending.size else null) }
                if (!done) return@launch
            }
            // Also reached when nothing was pending, which reports the book as downloaded at once.
            _uiState.update { it.copy(bookDownloadProgress = null, message = R.string.book_message_book_downloaded) }
            localLibraryNotifier.notifyLocalLibraryChanged()
            loadBook(book)
        }
    }

    fun downloadChapter(track: Track) {
        val book = book ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(downloadError = null) }
            if (downloadTrack(book, track)) {
                _uiState.update { it.copy(message = R.string.book_message_chapter_downloaded) }
                localLibraryNotifier.notifyLocalLibraryChanged()
            }
            // Reloads even after a failure, so the row reflects whatever is stored now.
            loadBook(book)
        }
    }

    fun removeTrackDownload(track: Track) {
        val book = book ?: return
        viewModelScope.launch {
            downloadRepository.deleteLocalTrack(book.id, track.id)
            catalogRepository.clearTrackLocalPath(book.id, track.id)
            afterDownloadsRemoved(book)
        }
    }

    fun deleteLocalDownloads() {
        val book = book ?: return
        viewModelScope.launch {
            val tracks = loadBookTracks(book)
            // Track ids are read first and then used to delete each chapter's file once the stored
            // paths are cleared.
            catalogRepository.clearLocalDownloads(book.id)
            tracks.forEach { downloadRepository.deleteLocalTrack(book.id, it.id) }
            afterDownloadsRemoved(book)
        }
    }

    /** track null asks to remove the whole book's downloads. */
    fun showRemoveDownloadConfirm(track: Track?) {
        _uiState.update { it.copy(showRemoveDownloadConfirm = true, removeDownloadTrack = track) }
    }

    fun confirmRemoveDownload() {
        // Read before dismissing, since dismissRemoveDownloadConfirm sets removeDownloadTrack back
        // to null.
        val track = _uiState.value.removeDownloadTrack
        dismissRemoveDownloadConfirm()
        if (track == null) deleteLocalDownloads() else removeTrackDownload(track)
    }

    fun dismissRemoveDownloadConfirm() {
        _uiState.update { it.copy(showRemoveDownloadConfirm = false, removeDownloadTrack = null) }
    }

    fun clearDownloadError() {
        _uiState.update { it.copy(downloadError = null) }
    }

    fun clearPlaybackError() {
        _uiState.update { it.copy(playbackError = null) }
    }

    fun dismissOutOfSpaceDialog() {
        _uiState.update { it.copy(outOfSpaceDialogVisible = false) }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    fun showChapterList() {
        _uiState.update { it.copy(showChapterList = true) }
    }

    fun hideChapterList() {
        _uiState.update { it.copy(showChapterList = false) }
    }

    fun onSelectChapter(track: Track) {
        hideChapterList()
        playTrack(track)
    }

    fun openSleepTimerPicker() {
        _uiState.update { it.copy(showSleepTimerPicker = true) }
    }

    fun dismissSleepTimerPicker() {
        _uiState.update { it.copy(showSleepTimerPicker = false) }
    }

    /** minutes null switches the timer off; otherwise the player pauses once they have passed. */
    fun onSelectSleepTimer(minutes: Int?) {
        // Only one timer runs at a time; any earlier one is cancelled, even when the timer is
        // being switched off.
        sleepTimerJob?.cancel()
        sleepTimerJob = minutes?.let {
            viewModelScope.launch {
                // Minutes are multiplied by 60000 as a Long: 15 minutes waits 900000 ms.
                delay(it * 60_000L)
                playbackClient.pause()
                _uiState.update { state -> state.copy(sleepTimerMinutes = null) }
            }
        }
        val message = if (minutes == null) R.string.book_message_sleep_timer_off else R.string.book_message_sleep_timer_set
        // In both cases the picker closes and a confirmation message is set.
        _uiState.update { it.copy(showSleepTimerPicker = false, sleepTimerMinutes = minutes, message = message) }
    }

    fun openSearch() {
        _uiState.update { it.copy(isSearchOpen = true) }
    }

    fun dismissSearch() {
        // The query is cleared too, so reopening the search starts unfiltered.
        _uiState.update { it.copy(isSearchOpen = false, searchQuery = "") }
    }

    fun onSearchQueryChange(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun onSearchStrategyChange(strategy: ChapterSearchStrategy) {
        _uiState.update { it.copy(searchStrategy = strategy) }
    }

    /** Listened progress is stored here and sent to the backend; a failed send is ignored. */
    private suspend fun saveProgress(progress: AudiobookProgress) {
        // Saved locally first, so a failed push still leaves the local progress in place.
        catalogRepository.saveProgress(progress)
        runCatching { progressSyncRepository.pushProgress(progress) }
    }

    /** The backend keeps its row; a start-of-book row there keeps the next pull from restoring it. */
    private suspend fun clearProgress(book: Book) {
        BookProgressClearer(this, book)(viewModelScope)
        // With no tracks there is nothing to push, and only the local clear happens.
        val first = loadBookTracks(book).firstOrNull() ?: return
        runCatching { progressSyncRepository.pushProgress(AudiobookProgress(book.id, first.id, 0L, System.currentTimeMillis())) }
    }

    /** True when the track is local afterwards; otherwise the failure is shown. */
    private suspend fun downloadTrack(book: Book, track: Track): Boolean {
        val outcome = ensureBookDetailTrackDownloadedOutcome(book, track)
        _uiState.update { it.copy(trackDownloadProgress = null) }
        // An outcome that carries a track counts as success.
        if (outcome.track != null) return true
        _uiState.update {
            it.copy(
                downloadError = playbackErrorRes(outcome.failure),
                outOfSpaceDialogVisible = outcome.failure == EnsureTrackOutcome.Failure.NO_SPACE,
            )
        }
        return false
    }

    private suspend fun afterDownloadsRemoved(book: Book) {
        // Notifies, shows the removal message, then reloads so the download buttons match the
        // stored paths.
        localLibraryNotifier.notifyLocalLibraryChanged()
        _uiState.update { it.copy(message = R.string.book_message_download_removed) }
        loadBook(book)
    }

    /** The book's resume chapter; a listened book starts over from its first. */
    private fun resumeTrack(sorted: List<Track>, progress: AudiobookProgress?): Track? =
        book?.let { resolveBookResumeTarget(it, sorted, progress)?.track } ?: sorted.firstOrNull()

    private fun continueState(book: Book, sorted: List<Track>, progress: AudiobookProgress?, listened: Boolean): BookContinueState? {
        // There is no continue card for a book that isn't an audiobook, for one never started, or
        // for one fully heard.
        if (book.contentType != ContentType.AUDIOBOOK || progress == null || listened) return null
        val track = resumeTrack(sorted, progress) ?: return null
        // The start position comes from resolveAudiobookPlaybackStartMs, given the saved progress
        // and the resume track.
        return BookContinueState(book.id, track.id, track.title, resolveAudiobookPlaybackStartMs(progress, track), track.durationMs)
    }
}
