/*
 * Keeps the shell's UI state in one StateFlow that the screens read. Navigation methods copy
 * single fields into it. refreshNowPlaying rebuilds the now-playing fields whenever the playback
 * client emits a snapshot or setCatalog hands over new lists. The latest snapshot, the catalog
 * lists and the dismissed flag are plain fields read inside that rebuild, so each refresh uses
 * whatever arrived last. Transport calls go straight to the PlaybackClient, and their effects come
 * back only through later snapshots.
 */
package com.velrator.app.ui.shell

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.ContentType
import com.velrator.app.domain.model.Cycle
import com.velrator.app.playback.MusicDownloadNotifier
import com.velrator.app.playback.MusicDownloadState
import com.velrator.app.playback.PlaybackClient
import com.velrator.app.playback.PlaybackSnapshot
import com.velrator.app.ui.components.BottomDestination
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Audiobooks skip by time; music skips whole tracks. */
private const val SKIP_BACK_MS = 15_000L
/**
 * Audiobook skips are uneven, 15 s back and 30 s forward, and are passed to seekBy as signed
 * milliseconds.
 */
private const val SKIP_FORWARD_MS = 30_000L

/**
 * Shell navigation and the player chrome. The now-playing fields follow the playback snapshot;
 * the playing book and its cycle are looked up in the catalog AppShell hands over.
 */
@HiltViewModel
class AppShellViewModel @Inject constructor(
    private val playbackClient: PlaybackClient,
    musicDownloadNotifier: MusicDownloadNotifier,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AppShellUiState())
    val uiState: StateFlow<AppShellUiState> = _uiState.asStateFlow()
    val musicDownloadState: StateFlow<MusicDownloadState> = musicDownloadNotifier.state

    /**
     * The last snapshot seen. It starts as a default snapshot, so the first emission has something
     * to compare against.
     */
    private var snapshot = PlaybackSnapshot()
    private var catalogCycles: List<Cycle> = emptyList()
    private var catalogBooks: List<Book> = emptyList()
    /**
     * Set by dismissMiniPlayer and cleared only when a snapshot turns isPlaying from false to
     * true. While it is set, showMiniPlayer stays false even with a live session.
     */
    private var miniPlayerDismissed = false

    init {
        viewModelScope.launch {
            playbackClient.snapshot.collect { next ->
                // A dismissed mini player comes back when playback starts again.
                if (next.isPlaying && !snapshot.isPlaying) miniPlayerDismissed = false
                // The comparison above must read the previous snapshot, so the field is replaced
                // only after it.
                snapshot = next
                refreshNowPlaying()
            }
        }
    }

    /**
     * The catalog lists only feed the book and cycle lookups. Refreshing here lets a book that was
     * already playing before the catalog arrived gain its title, cycle and area.
     */
    fun setCatalog(cycles: List<Cycle>, books: List<Book>) {
        catalogCycles = cycles
        catalogBooks = books
        refreshNowPlaying()
    }

    fun selectTab(tab: BottomDestination) {
        _uiState.update { it.copy(currentTab = tab) }
    }

    fun openBook(book: Book) {
        _uiState.update { it.copy(selectedBook = book) }
    }

    fun closeBook() {
        _uiState.update { it.copy(selectedBook = null) }
    }

    fun openCycle(cycle: Cycle) {
        _uiState.update { it.copy(selectedCycle = cycle) }
    }

    fun closeCycle() {
        _uiState.update { it.copy(selectedCycle = null) }
    }

    fun expandPlayer() {
        _uiState.update { it.copy(showExpandedPlayer = true) }
    }

    fun dismissExpandedPlayer() {
        _uiState.update { it.copy(showExpandedPlayer = false) }
    }

    fun onMiniPlayerClick() {
        expandPlayer()
    }

    /** Hides the mini player and pauses playback. */
    fun dismissMiniPlayer() {
        // The flag is set before pausing, so any snapshot that follows the pause keeps the mini
        // player hidden. The expanded player is closed along with it.
        miniPlayerDismissed = true
        playbackClient.pause()
        _uiState.update { it.copy(showMiniPlayer = false, showExpandedPlayer = false) }
    }

    fun onMiniPlayerPlayPause() {
        togglePlayPause()
    }

    fun togglePlayPause() {
        playbackClient.togglePlayPause()
    }

    fun skipBackward() {
        // Chooses by the area last published in uiState, so it follows the latest refresh: music
        // goes to the previous track, and anything else seeks back 15 s.
        if (_uiState.value.nowPlayingArea == Area.MUSIC) playbackClient.skipToPrevious() else playbackClient.seekBy(-SKIP_BACK_MS)
    }

    fun skipForward() {
        if (_uiState.value.nowPlayingArea == Area.MUSIC) playbackClient.skipToNext() else playbackClient.seekBy(SKIP_FORWARD_MS)
    }

    fun setRate(rate: Float) {
        // Only forwards the speed; uiState.rate changes once a snapshot reports the new
        // playbackSpeed.
        playbackClient.setPlaybackSpeed(rate)
    }

    /**
     * Rebuilds every now-playing field from one snapshot copy and leaves the navigation fields as
     * they are.
     */
    private fun refreshNowPlaying() {
        val current = snapshot
        _uiState.update { state ->
            val book = current.bookId?.let { id -> findBook(id, state) }
            val cycle = book?.let { found -> findCycle(found, state) }
            // Music if either the snapshot or the found book says so. With no book and a non-music
            // snapshot, it falls back to audiobook.
            val area = if (current.contentType == ContentType.MUSIC || book?.contentType == ContentType.MUSIC) {
                Area.MUSIC
            } else {
                Area.AUDIOBOOK
            }
            // A session exists exactly while the snapshot has a track id. showMiniPlayer also
            // needs the dismissed flag to be clear.
            val hasSession = current.trackId != null
            state.copy(
                showMiniPlayer = hasSession && !miniPlayerDismissed,
                nowPlayingArea = area,
                nowPlayingBook = book,
                nowPlayingCycle = cycle,
                nowPlayingTitle = current.trackTitle ?: book?.title,
                nowPlayingSubtitle = if (area == Area.MUSIC) {
                    // Music subtitles prefer the artist, then the album, then the book author.
                    // Audiobooks use the album title, then the book title.
                    current.artist ?: current.albumTitle ?: book?.author
                } else {
                    current.albumTitle ?: book?.title
                },
                nowPlayingCoverSeed = current.trackId,
                isPlaying = current.isPlaying,
                positionMs = current.positionMs,
                durationMs = current.durationMs,
                rate = current.playbackSpeed,
                hasPlaybackSession = hasSession,
            )
        }
    }

    /**
     * Looks in the open book first, then the flat catalog, then the books of the open cycle and of
     * each catalog cycle. The first id match wins, and the result is null if nothing matches.
     */
    private fun findBook(bookId: String, state: AppShellUiState): Book? =
        state.selectedBook?.takeIf { it.id == bookId }
            ?: catalogBooks.firstOrNull { it.id == bookId }
            ?: (listOfNotNull(state.selectedCycle) + catalogCycles).firstNotNullOfOrNull { cycle ->
                cycle.books.firstOrNull { it.id == bookId }
            }

    /**
     * The open cycle is tried before the catalog, so a book that sits in several cycles gets the
     * one on screen.
     */
    private fun findCycle(book: Book, state: AppShellUiState): Cycle? =
        (listOfNotNull(state.selectedCycle) + catalogCycles).firstOrNull { cycle ->
            cycle.books.any { it.id == book.id }
        }
}
