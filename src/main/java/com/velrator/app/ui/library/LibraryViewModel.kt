/*
 * Turns session, network, local-storage and playback events, plus user actions, into updates of
 * one MutableStateFlow that the music and cycle handlers also write. The init block starts
 * long-lived collectors in viewModelScope. loadLibrary shows the stored catalog, syncs with the
 * backend, then reloads. Cycle start, chapter and download work share the single cycleJob, and
 * music play, mini-player and skip share the handler's playJob, so a new action of either kind
 * cancels the one before it. Book downloads get one job per book id.
 */
package com.velrator.app.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velrator.app.R
import com.velrator.app.data.local.CatalogRepository
import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.data.local.LocalLibraryNotifier
import com.velrator.app.data.local.TrackDownloadEnsurer
import com.velrator.app.data.network.NetworkMonitor
import com.velrator.app.data.remote.CatalogSyncRepository
import com.velrator.app.data.remote.DownloadRepository
import com.velrator.app.data.remote.ProfileSyncRepository
import com.velrator.app.data.remote.ProgressSyncRepository
import com.velrator.app.data.remote.RemoteException
import com.velrator.app.data.remote.SessionRepository
import com.velrator.app.domain.library.LibraryContentFilter
import com.velrator.app.domain.library.LibraryFilterState
import com.velrator.app.domain.library.LibrarySortOrder
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.ContentType
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.SessionState
import com.velrator.app.domain.model.StoredSession
import com.velrator.app.domain.model.Track
import com.velrator.app.playback.MusicDownloadNotifier
import com.velrator.app.playback.MusicPlaybackQueue
import com.velrator.app.playback.PlaybackClient
import com.velrator.app.playback.PlaybackEvents
import com.velrator.app.playback.PlaybackQueueBuilder
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The library: session state, catalog (synced from the backend, else the stored one), filter,
 * cycle cards and the music list. Cycle and music work is done by the two handlers.
 */
@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val catalogRepository: CatalogRepository,
    private val catalogSyncRepository: CatalogSyncRepository,
    downloadRepository: DownloadRepository,
    private val sessionRepository: SessionRepository,
    private val progressSyncRepository: ProgressSyncRepository,
    profileSyncRepository: ProfileSyncRepository,
    networkMonitor: NetworkMonitor,
    private val playbackClient: PlaybackClient,
    playbackQueueBuilder: PlaybackQueueBuilder,
    trackDownloadEnsurer: TrackDownloadEnsurer,
    private val musicDownloadNotifier: MusicDownloadNotifier,
    private val localLibraryNotifier: LocalLibraryNotifier,
    playbackEvents: PlaybackEvents,
    musicPlaybackQueue: MusicPlaybackQueue,
) : ViewModel() {
    /**
     * It is internal rather than private so that both handlers, which receive this same flow, and
     * the collectors in this package can write to it. Every write goes through update, which
     * applies its lambda to the latest value.
     */
    internal val _uiState = MutableStateFlow(LibraryUiState())
    val uiState: StateFlow<LibraryUiState> = _uiState.asStateFlow()
    internal val session = LibrarySession()
    internal var lastLibrarySnapshotUiKey: LibrarySnapshotUiKey? = null
    /**
     * Properties initialize in declaration order, so _uiState and session exist before the
     * handlers receive them, and the init block below runs only after both handlers are built.
     * Because the handlers share viewModelScope, their coroutines end when the view model is
     * cleared.
     */
    internal val musicHandler = LibraryMusicHandler(
        viewModelScope, _uiState, session, catalogRepository, trackDownloadEnsurer, playbackQueueBuilder,
        downloadRepository, musicDownloadNotifier, localLibraryNotifier, playbackClient, musicPlaybackQueue,
        progressSyncRepository, LibraryViewModelMusicPlaybackErrorRes(this),
    )
    internal val cycleHandler = LibraryCycleHandler(
        viewModelScope, _uiState, session, catalogRepository, playbackQueueBuilder, trackDownloadEnsurer,
        downloadRepository, playbackClient, progressSyncRepository, sessionRepository, musicDownloadNotifier,
        LibraryViewModelCyclePlaybackErrorRes(this),
    )
    /**
     * One slot serves all cycles, so starting a job for any cycle cancels the running job for any
     * other.
     */
    private var cycleJob: Job? = null
    private val bookDownloadJobs = mutableMapOf<String, Job>()

    init {
        // collectLatest cancels a still-running onStoredSession when a different token arrives, so
        // only the newest session finishes. A null session marks the state as signed out.
        viewModelScope.launch {
            // A refreshed session with the same token (new name or avatar) does not reload.
            sessionRepository.session.distinctUntilChangedBy { it?.accessToken }.collectLatest { stored ->
                if (stored == null) {
                    _uiState.update { it.copy(sessionState = SessionState.UNAUTHENTICATED) }
                } else {
                    onStoredSession(stored)
                }
            }
        }
        // _uiState.map emits on every state change, so distinctUntilChanged limits the collector
        // to real online/offline flips. Example: with the device online but sessionState at
        // AUTHENTICATED_OFFLINE, the value is false. Once the session becomes AUTHENTICATED it
        // turns true and is collected once.
        viewModelScope.launch {
            // An unreachable backend counts as offline too: only downloads can play then.
            combine(networkMonitor.isOnline, _uiState.map { it.sessionState }) { online, state ->
                online && state != SessionState.AUTHENTICATED_OFFLINE
            }.distinctUntilChanged().collect(NetworkStatusCollector(this@LibraryViewModel))
        }
        // The same change stream is collected twice, in separate coroutines, so the catalog reload
        // and the downloads refresh never wait for each other.
        viewModelScope.launch { localLibraryNotifier.changes.collect(ReloadCatalogCollector(this@LibraryViewModel)) }
        viewModelScope.launch { localLibraryNotifier.changes.collect(DownloadsRefreshCollector(this@LibraryViewModel)) }
        viewModelScope.launch { playbackEvents.trackEnded.collect(MusicAndAudiobookTrackEndedCollector(this@LibraryViewModel)) }
        viewModelScope.launch { playbackClient.snapshot.collect { onPlaybackSnapshot(it) } }
    }

    /**
     * The when is an expression with no else branch, so adding a Failure value fails compilation
     * here until that value gets a message. DOWNLOAD_FAILED and NO_SPACE share one message.
     */
    fun playbackErrorRes(failure: EnsureTrackOutcome.Failure): Int =
        when (failure) {
            EnsureTrackOutcome.Failure.NOT_SIGNED_IN -> R.string.library_error_not_signed_in
            EnsureTrackOutcome.Failure.OFFLINE -> R.string.library_error_offline
            EnsureTrackOutcome.Failure.DOWNLOAD_FAILED, EnsureTrackOutcome.Failure.NO_SPACE -> R.string.library_error_download_failed
        }

    /** A stored or refreshed session means signed in; loadLibrary settles online or offline. */
    fun refreshSessionState(session: StoredSession) {
        _uiState.update { it.copy(sessionState = SessionState.AUTHENTICATED) }
    }

    /**
     * Shows the stored catalog at once, then checks the session with the backend: on success the
     * catalog and progress are synced; unreachable means offline with the stored catalog.
     */
    internal suspend fun loadLibrary(storedSession: StoredSession) {
        _uiState.update { it.copy(isLoadingCatalog = true) }
        reloadCatalogFromLocal()
        // The three calls run in order inside one try, so a failed refresh skips the catalog sync
        // and progress pull, and a failed sync skips the pull. On success and on an IOException
        // alike, the second reload and the clearing of isLoadingCatalog still follow.
        try {
            onRefreshedSession(sessionRepository.refreshSession())
            catalogSyncRepository.syncCatalog()
            progressSyncRepository.pullProgress()
        } catch (e: IOException) {
            // Example: a RemoteException with code __not_signed_in__ marks the user as signed out,
            // while any other IOException, such as a timeout, keeps them signed in but offline.
            val state = if ((e as? RemoteException)?.code == "__not_signed_in__") {
                SessionState.UNAUTHENTICATED
            } else {
                SessionState.AUTHENTICATED_OFFLINE
            }
            _uiState.update { it.copy(sessionState = state) }
        }
        reloadCatalogFromLocal()
        _uiState.update { it.copy(isLoadingCatalog = false) }
    }

    /**
     * Unlike refreshCycleCards, this replaces the card, track and progress maps outright, so
     * entries for cycles or books no longer in the catalog are dropped.
     */
    internal suspend fun reloadCatalogFromLocal() {
        val books = catalogRepository.getBooks()
        val cycles = catalogRepository.getCycles()
        val downloaded = catalogRepository.downloadedBookIds(books)
        val updatedAt = catalogRepository.getAllProgress().associate { it.bookId to it.updatedAtEpochMs }
        val data = RefreshCycleCardDataLoader(cycles, cycleHandler)(viewModelScope)
        // In the timestamp map, map plus lets the loader's values win on shared keys: stored {b1:
        // 100} with loaded {b1: 200} gives b1 200.
        _uiState.update {
            it.copy(
                books = books,
                cycles = cycles,
                downloadedBookIds = downloaded,
                cycleCardStateById = data.cycleCardStates,
                tracksByBookId = data.tracksByBook,
                audiobookProgressByBookId = data.progressByBook,
                progressUpdatedAtByBookId = updatedAt + data.bookProgressByBook,
            )
        }
        val musicTracks = musicHandler.buildMusicTrackListForCatalogUpdate(false)
        _uiState.update { it.copy(musicTrackList = musicTracks) }
        markLibraryLoaded()
    }

    internal suspend fun refreshDownloads() {
        musicHandler.refreshDownloadedBooks()
        refreshCycleCards(_uiState.value.cycles)
        val downloaded = catalogRepository.getDownloadedTrackIds()
        // Reading it.musicTrackList inside update, instead of from a copy taken earlier, means a
        // list the handler wrote in the meantime keeps its rows and only gets fresh flags.
        _uiState.update { it.copy(musicTrackList = refreshMusicTrackListDownloadState(it.musicTrackList, downloaded)) }
    }

    private suspend fun refreshCycleCards(cycles: List<Cycle>) {
        val data = RefreshCycleCardDataLoader(cycles, cycleHandler)(viewModelScope)
        val bookIds = cycles.flatMap { cycle -> cycle.books.map { it.id } }.toSet()
        // Card and track entries for the loader's keys overwrite the old ones, and all other
        // entries stay. The progress maps first drop every book id of these cycles and then add
        // back what was loaded, so a book with no progress now loses its stale entry. Example: old
        // {b1, b2, b3}, cycle books b1 and b2, loaded {b1} gives {b3, b1}.
        _uiState.update {
            it.copy(
                cycleCardStateById = it.cycleCardStateById + data.cycleCardStates,
                tracksByBookId = it.tracksByBookId + data.tracksByBook,
                audiobookProgressByBookId = it.audiobookProgressByBookId - bookIds + data.progressByBook,
                progressUpdatedAtByBookId = it.progressUpdatedAtByBookId - bookIds + data.bookProgressByBook,
            )
        }
    }

    suspend fun openCycle(cycle: Cycle) {
        refreshCycleMenu(cycle)
    }

    suspend fun refreshCycleMenu(cycle: Cycle) {
        refreshCycleCards(listOf(cycle))
    }

    /**
     * setFilter leaves the filter sheet as it is, applyFilter also closes it, and resetFilter
     * restores the default filter without touching the sheet. The single-field setters below copy
     * from the current filter inside update, so quick successive changes each keep the others.
     */
    fun setFilter(filter: LibraryFilterState) {
        _uiState.update { it.copy(filter = filter) }
    }

    fun applyFilter(filter: LibraryFilterState) {
        _uiState.update { it.copy(filter = filter, showFilterSheet = false) }
    }

    fun resetFilter() {
        _uiState.update { it.copy(filter = LibraryFilterState()) }
    }

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(filter = it.filter.copy(query = query)) }
    }

    fun setContentFilter(filter: LibraryContentFilter) {
        _uiState.update { it.copy(filter = it.filter.copy(contentFilter = filter)) }
    }

    fun setSortOrder(order: LibrarySortOrder) {
        _uiState.update { it.copy(filter = it.filter.copy(sortOrder = order)) }
    }

    fun setFilterSheetVisible(visible: Boolean) {
        _uiState.update { it.copy(showFilterSheet = visible) }
    }

    /** Pauses or resumes the cycle that is playing; any other cycle starts from its resume point. */
    fun playCyclePrimary(cycle: Cycle) {
        val snapshot = playbackClient.snapshot.value
        // All five checks must hold for a tap to pause or resume. For example, if cycle A is
        // active but a music track is in the snapshot, or A is still preparing, the tap restarts A
        // through startCycle instead, which also cancels the preparing job.
        val isCurrent = session.activeCycle?.id == cycle.id && snapshot.contentType == ContentType.AUDIOBOOK &&
            snapshot.trackId != null && cycle.books.any { it.id == snapshot.bookId } && !_uiState.value.cyclePlayback.isPreparing
        if (isCurrent) {
            playbackClient.togglePlayPause()
        } else {
            launchCycleJob { cycleHandler.startCycle(cycle) }
        }
    }

    fun toggleCyclePlay(cycle: Cycle) {
        playCyclePrimary(cycle)
    }

    fun toggleCycleAudiobookPause(cycle: Cycle) {
        // Does nothing unless this cycle is the session's active one. Unlike playCyclePrimary, it
        // does not check the snapshot's content type.
        if (session.activeCycle?.id == cycle.id) playbackClient.togglePlayPause()
    }

    fun playCycleAudiobookChapter(cycle: Cycle, track: Track) {
        launchCycleJob { cycleHandler.playChapter(cycle, track) }
    }

    fun downloadCycle(cycle: Cycle) {
        // A newer cycle job cancels this download, and a cancelled block never reaches the notify
        // call.
        launchCycleJob {
            cycleHandler.downloadCycle(cycle)
            localLibraryNotifier.notifyLocalLibraryChanged()
        }
    }

    /** Stops the cycle's download (or its download before playing); finished tracks stay. */
    fun cancelDownloadCycle(cycle: Cycle) {
        // The preparing UI is cleared only if it belongs to this cycle and is still preparing. The
        // notify runs in its own coroutine because the cancelled job will not send it.
        cycleJob?.cancel()
        _uiState.update {
            if (it.cyclePlayback.cycleId == cycle.id && it.cyclePlayback.isPreparing) it.copy(cyclePlayback = CyclePlaybackUi()) else it
        }
        viewModelScope.launch { localLibraryNotifier.notifyLocalLibraryChanged() }
    }

    fun toggleCycleListened(cycle: Cycle) {
        viewModelScope.launch {
            // The card is refreshed only after the task finishes, so it already shows the new
            // listened state when other listeners are told.
            ToggleCycleListenedTask(cycle, cycleHandler)(this)
            refreshCycleCards(listOf(cycle))
            localLibraryNotifier.notifyLocalLibraryChanged()
        }
    }

    fun removeCycleDownloads(cycle: Cycle) {
        viewModelScope.launch {
            RemoveCycleDownloadsWorker(cycleHandler, cycle)(this)
            localLibraryNotifier.notifyLocalLibraryChanged()
        }
    }

    fun downloadBookFromCycle(cycle: Cycle?, book: Book) {
        // A repeated download of the same book cancels the earlier job first. The finally clears
        // the book's notifier entry even when the download fails or is cancelled. The card refresh
        // and notify after it run only when downloadBook returns normally.
        bookDownloadJobs[book.id]?.cancel()
        bookDownloadJobs[book.id] = viewModelScope.launch {
            try {
                cycleHandler.downloadBook(book)
            } finally {
                musicDownloadNotifier.updateBook(book.id, null)
            }
            if (cycle != null) refreshCycleCards(listOf(cycle))
            localLibraryNotifier.notifyLocalLibraryChanged()
        }
    }

    fun cancelDownloadBookFromCycle(cycle: Cycle?, book: Book) {
        // The notifier is cleared here at once rather than left to the cancelled job's finally.
        // The card refresh and notify, which that job skips when cancelled, are done here instead.
        bookDownloadJobs.remove(book.id)?.cancel()
        musicDownloadNotifier.updateBook(book.id, null)
        viewModelScope.launch {
            if (cycle != null) refreshCycleCards(listOf(cycle))
            localLibraryNotifier.notifyLocalLibraryChanged()
        }
    }

    /** Pauses or resumes the current track; any other track starts playing (downloading first). */
    fun playMusicTrack(track: MusicListTrack) {
        // Each play action cancels the previous play job, so the latest tap wins. Listened,
        // download and delete actions below run in their own coroutines and are not cancelled by
        // plays.
        launchMusicPlay { musicHandler.onMusicTrackClick(track) }
    }

    fun onMusicTrackClick(track: MusicListTrack) {
        playMusicTrack(track)
    }

    fun onMiniPlayerPlayPause() {
        launchMusicPlay { musicHandler.playMiniPlayerTrack(_uiState.value.musicPlayback) }
    }

    fun pauseMusicTrack() {
        // Toggling only when the snapshot is music keeps this from pausing an audiobook.
        if (musicHandler.isMusicSnapshot(playbackClient.snapshot.value)) playbackClient.togglePlayPause()
    }

    fun skipMusicNext() {
        launchMusicPlay { musicHandler.skipNext() }
    }

    fun toggleMusicListened(track: MusicListTrack) {
        viewModelScope.launch { musicHandler.toggleListened(track) }
    }

    fun downloadMusicTrack(track: MusicListTrack) {
        viewModelScope.launch { musicHandler.downloadMusicTrack(track) }
    }

    fun deleteMusicTrack(track: MusicListTrack) {
        // This resolves to the two-argument top-level deleteMusicTrack, not to this method, so it
        // does not recurse.
        viewModelScope.launch { deleteMusicTrack(musicHandler, track) }
    }

    fun downloadAllMusic() {
        // The pending list is fixed at call time: with five rows of which two are downloaded,
        // three are passed, and rows added later are not. A second call while the job is active
        // returns without doing anything.
        if (musicHandler.downloadAllJob?.isActive == true) return
        val pending = _uiState.value.musicTrackList.filter { !it.isDownloaded }
        musicHandler.downloadAllJob = viewModelScope.launch { musicHandler.downloadAllMusic(pending) }
    }

    fun onMusicTabSelected() {
        viewModelScope.launch { musicHandler.loadMusicTracksIfNeeded() }
    }

    /**
     * Both launch helpers keep one job per slot by cancelling the old job before storing the new
     * one. Cancellation is cooperative, so the old block may briefly overlap the new one.
     */
    private fun launchCycleJob(block: suspend () -> Unit) {
        cycleJob?.cancel()
        cycleJob = viewModelScope.launch { block() }
    }

    private fun launchMusicPlay(block: suspend () -> Unit) {
        musicHandler.playJob?.cancel()
        musicHandler.playJob = viewModelScope.launch { block() }
    }
}
