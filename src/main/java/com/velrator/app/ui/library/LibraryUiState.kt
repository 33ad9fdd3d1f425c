/*
 * Immutable state types for the library screens, plus two helpers for the music list.
 * LibraryUiState is replaced whole through copy on every change, and the nested CyclePlaybackUi,
 * MusicPlaybackUi and CycleCardState values are swapped the same way rather than mutated. Per-book
 * and per-cycle data live in maps keyed by book id or cycle id. Of the two helpers, one narrows
 * the music rows to what can play given the network state, and the other rewrites each row's
 * download flag from a set of stored track ids.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.library.LibraryFilterState
import com.velrator.app.domain.model.AudiobookProgress
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.SessionState
import com.velrator.app.domain.model.Track
import com.velrator.app.domain.progress.BookContinueState

/**
 * Everything the library, cycle and music screens show. The view model owns it; both handlers write
 * it through the same MutableStateFlow.
 */
data class LibraryUiState(
    val sessionState: SessionState = SessionState.UNAUTHENTICATED,
    val cycles: List<Cycle> = emptyList(),
    val books: List<Book> = emptyList(),
    val downloadedBookIds: Set<String> = emptySet(),
    val filter: LibraryFilterState = LibraryFilterState(),
    val progressUpdatedAtByBookId: Map<String, Long> = emptyMap(),
    val musicTrackList: List<MusicListTrack> = emptyList(),
    val isNetworkOnline: Boolean = true,
    val cycleCardStateById: Map<String, CycleCardState> = emptyMap(),
    val tracksByBookId: Map<String, List<Track>> = emptyMap(),
    val audiobookProgressByBookId: Map<String, AudiobookProgress> = emptyMap(),
    val cyclePlayback: CyclePlaybackUi = CyclePlaybackUi(),
    val isLoadingCatalog: Boolean = false,
    val showFilterSheet: Boolean = false,
    val musicPlayback: MusicPlaybackUi = MusicPlaybackUi(),
    val musicPlaybackErrorRes: Int? = null,
    val cyclePlaybackErrorRes: Int? = null,
    val nowPlayingTitle: String? = null,
    val isLibraryLoaded: Boolean = false,
)

/**
 * One cycle's card. The loader writes hasLocalTracks/cycleProgress; the card reads them as
 * isDownloaded/progressFraction.
 */
data class CycleCardState(
    val hasLocalTracks: Boolean = false,
    val cycleProgress: Float? = null,
    val continueState: BookContinueState? = null,
    val hasMissingLocalPath: Boolean = false,
    val hasAnyLocalPath: Boolean = false,
    val isCycleFullyListened: Boolean = false,
) {
    val isDownloaded: Boolean get() = hasLocalTracks
    val progressFraction: Float? get() = cycleProgress
}

/** The cycle being played or prepared (downloaded); chapters are the current book's tracks. */
data class CyclePlaybackUi(
    val cycleId: String? = null,
    val bookId: String? = null,
    val trackId: String? = null,
    val isPlaying: Boolean = false,
    val isPreparing: Boolean = false,
    val downloadProgress: Float? = null,
    val chapters: List<Track> = emptyList(),
)

/** The music track being played or prepared. */
data class MusicPlaybackUi(
    val trackId: String? = null,
    val title: String? = null,
    val isPlaying: Boolean = false,
    val isPreparing: Boolean = false,
) {
    /**
     * Only trackId decides this, so a paused or still-preparing track counts as active, while a
     * cleared MusicPlaybackUi() has a null trackId and is inactive.
     */
    fun isActive(): Boolean = trackId != null
}

/** One row of the music list. */
data class MusicListTrack(
    val trackId: String,
    val bookId: String,
    val title: String,
    val artist: String?,
    val durationMs: Long?,
    val isDownloaded: Boolean = false,
    val isPrefetched: Boolean = false,
    val isListened: Boolean = false,
)

/** What RefreshCycleCardDataLoader reads for a set of cycles. */
internal data class RefreshCycleCardData(
    val cycleCardStates: Map<String, CycleCardState>,
    val bookProgressByBook: Map<String, Long>,
    val tracksByBook: Map<String, List<Track>>,
    val progressByBook: Map<String, AudiobookProgress>,
)

/** Offline, only downloaded tracks can play, so only they are listed. */
fun visibleMusicTrackList(tracks: List<MusicListTrack>, isNetworkOnline: Boolean): List<MusicListTrack> =
    if (isNetworkOnline) tracks else tracks.filter { it.isDownloaded }

/**
 * Each row's isDownloaded is set from the set in both directions; order, length and all other
 * fields stay the same. For example, rows t1 (downloaded) and t2 with the set {t2} come back as t1
 * not downloaded and t2 downloaded. An empty set marks every row as not downloaded.
 */
internal fun refreshMusicTrackListDownloadState(
    list: List<MusicListTrack>,
    downloadedTrackIds: Set<String>,
): List<MusicListTrack> = list.map { it.copy(isDownloaded = it.trackId in downloadedTrackIds) }
