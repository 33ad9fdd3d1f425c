/*
 * Maps the long parameter list of libraryScreenContent onto a single LibraryScreen call, passing
 * state straight through and routing callbacks. The same cycles list fills both the filtered and
 * the full cycle slots, so nothing is filtered on this path. The book slots get empty collections.
 * Search, content-filter and sort changes are each turned into a whole LibraryFilterState and sent
 * through onFilterChange. onCyclePlay answers every play, pause and chapter action on a cycle.
 */
package com.velrator.app.ui.library

import androidx.compose.runtime.Composable
import com.velrator.app.domain.library.LibraryFilterState
import com.velrator.app.domain.library.LibrarySortOption
import com.velrator.app.domain.library.LibraryViewMode
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.LibraryAlbum
import com.velrator.app.domain.model.LibraryArtist
import com.velrator.app.domain.model.LibraryContentTab
import com.velrator.app.domain.model.Playlist
import com.velrator.app.playback.MusicDownloadState
import dev.chrisbanes.haze.HazeState

/**
 * The older library screen's parameter list (LibraryScreenContentLambda) mapped onto [LibraryScreen].
 * Its playlists, albums, artists, tabs, view modes and layout numbers have no counterpart and are
 * not shown; callbacks without a counterpart do nothing.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun libraryScreenContent(
    hazeState: HazeState,
    cycles: List<Cycle>,
    playlists: List<Playlist>,
    albums: List<LibraryAlbum>,
    artists: List<LibraryArtist>,
    selected: Set<LibraryContentTab>,
    counts: Map<LibraryContentTab, Int>,
    cyclePlaybackUi: CyclePlaybackUi,
    offlineBanner: Boolean,
    isNetworkOnline: Boolean,
    filterState: LibraryFilterState,
    showFilters: Boolean,
    onCycleClick: (Cycle) -> Unit,
    onCyclePlay: (Cycle) -> Unit,
    onCycleSelect: (Cycle) -> Unit,
    onCycleDelete: (Cycle) -> Unit,
    onCycleAdd: () -> Unit,
    onCycleOther: () -> Unit,
    onFilterChange: (LibraryFilterState) -> Unit,
    onClearFilters: () -> Unit,
    onSortChange: (LibrarySortOption) -> Unit,
    onViewChange: (LibraryViewMode) -> Unit,
    musicTrackList: List<MusicListTrack>,
    musicPlaybackUi: MusicPlaybackUi,
    musicDownload: MusicDownloadState,
    musicPlaybackErrorRes: Int?,
    cyclePlaybackErrorRes: Int?,
    onMusicTrackClick: (MusicListTrack) -> Unit,
    onDownloadMusicTrack: (MusicListTrack) -> Unit,
    onDeleteMusicTrack: (MusicListTrack) -> Unit,
    onDownloadAllMusic: () -> Unit,
    onMusicOther: () -> Unit,
    isCompact: Boolean,
    isLoading: Boolean,
    columnCount: Int,
    spacing: Int,
    contentPadding: Int,
    itemCount: Int,
    rowHeight: Int,
    maxLines: Int,
) {
    // Callbacks given {} accept the event and do nothing with it. onPlayCycleAudiobookChapter
    // drops the chosen track, so a chapter tap reaches onCyclePlay just like the cycle's play
    // button. onToggleCycleAudiobookPause and onToggleCyclePlay reach that same callback. The
    // content-filter, query and sort lambdas each copy filterState as it was passed into this
    // composition, with one field replaced. The caller must therefore feed the updated state back
    // in before a later change can build on it. onFilterChange and onApplyFilter receive the same
    // callback.
    LibraryScreen(
        hazeState = hazeState,
        filteredCycles = cycles,
        allCycles = cycles,
        filteredBooks = emptyList(),
        allBooks = emptyList(),
        downloadedBookIds = emptySet(),
        cycleCardStateById = emptyMap(),
        cyclePlayback = cyclePlaybackUi,
        catalogOfflineNotice = offlineBanner,
        isLoading = isLoading,
        filter = filterState,
        showFilterSheet = showFilters,
        onOpenBook = {},
        onFilterChange = onFilterChange,
        onOpenCycle = onCycleClick,
        onPlayCyclePrimary = onCyclePlay,
        onShowFilterSheet = {},
        onDismissFilterSheet = {},
        onDownloadCycle = {},
        onToggleCycleAudiobookPause = onCyclePlay,
        onCancelDownloadCycle = {},
        onPlayCycleAudiobookChapter = { cycle, _ -> onCyclePlay(cycle) },
        visibleMusicTracks = musicTrackList,
        musicPlayback = musicPlaybackUi,
        musicDownloadState = musicDownload,
        musicPlaybackErrorRes = musicPlaybackErrorRes,
        cyclePlaybackErrorRes = cyclePlaybackErrorRes,
        onPlayMusicTrack = onMusicTrackClick,
        onDownloadMusicTrack = onDownloadMusicTrack,
        onToggleMusicListened = {},
        onPauseMusicTrack = {},
        onSkipMusicNext = {},
        isAppOverlayVisible = false,
        isNetworkOnline = isNetworkOnline,
        onApplyFilter = onFilterChange,
        onClearFilters = onClearFilters,
        onContentFilterChange = { onFilterChange(filterState.copy(contentFilter = it)) },
        onSearchQueryChange = { onFilterChange(filterState.copy(query = it)) },
        onSortOrderChange = { onFilterChange(filterState.copy(sortOrder = it)) },
        onToggleCyclePlay = onCyclePlay,
        onMusicTabSelected = {},
        onMusicTrackClick = onMusicTrackClick,
        onDeleteMusicTrack = onDeleteMusicTrack,
        onDownloadAllMusic = onDownloadAllMusic,
    )
}
