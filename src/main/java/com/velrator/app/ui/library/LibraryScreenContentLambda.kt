/*
 * Bundles every input of libraryScreenContent as read-only properties, so the whole library
 * content can be stored or passed as one value and drawn later by calling it. The class does no
 * work of its own: invoking an instance forwards each property unchanged. Because the properties
 * are vals, an instance always draws the values it was built with, and showing new state means
 * building a new instance. Function-typed properties carry the callbacks, so whoever receives an
 * instance gets both the data and the handlers that act on it.
 */
package com.velrator.app.ui.library

import androidx.compose.runtime.Composable
import com.velrator.app.domain.model.Cycle
import com.velrator.app.playback.MusicDownloadState
import dev.chrisbanes.haze.HazeState

/**
 * Holds the library screen's state and callbacks so the whole content can be handed over as one
 * composable function.
 */
class LibraryScreenContentLambda(
    val hazeState: HazeState,
    val cycles: List<Cycle>,
    val playlists: List<com.velrator.app.domain.model.Playlist>,
    val albums: List<com.velrator.app.domain.model.LibraryAlbum>,
    val artists: List<com.velrator.app.domain.model.LibraryArtist>,
    val selected: Set<com.velrator.app.domain.model.LibraryContentTab>,
    val counts: Map<com.velrator.app.domain.model.LibraryContentTab, Int>,
    val cyclePlaybackUi: CyclePlaybackUi,
    val offlineBanner: Boolean,
    val isNetworkOnline: Boolean,
    val filterState: com.velrator.app.domain.library.LibraryFilterState,
    val showFilters: Boolean,
    val onCycleClick: (Cycle) -> Unit,
    val onCyclePlay: (Cycle) -> Unit,
    val onCycleSelect: (Cycle) -> Unit,
    val onCycleDelete: (Cycle) -> Unit,
    val onCycleAdd: () -> Unit,
    val onCycleOther: () -> Unit,
    val onFilterChange: (com.velrator.app.domain.library.LibraryFilterState) -> Unit,
    val onClearFilters: () -> Unit,
    val onSortChange: (com.velrator.app.domain.library.LibrarySortOption) -> Unit,
    val onViewChange: (com.velrator.app.domain.library.LibraryViewMode) -> Unit,
    val musicTrackList: List<MusicListTrack>,
    val musicPlaybackUi: MusicPlaybackUi,
    val musicDownload: MusicDownloadState,
    val musicPlaybackErrorRes: Int?,
    val cyclePlaybackErrorRes: Int?,
    val onMusicTrackClick: (MusicListTrack) -> Unit,
    val onDownloadMusicTrack: (MusicListTrack) -> Unit,
    val onDeleteMusicTrack: (MusicListTrack) -> Unit,
    val onDownloadAllMusic: () -> Unit,
    val onMusicOther: () -> Unit,
    val isCompact: Boolean,
    val isLoading: Boolean,
    val columnCount: Int,
    val spacing: Int,
    val contentPadding: Int,
    val itemCount: Int,
    val rowHeight: Int,
    val maxLines: Int,
) {
    // Being an operator invoke, an instance named content is drawn by writing content() inside any
    // composable, which calls libraryScreenContent with the stored values. Because invoke is
    // itself @Composable, calling it from non-composable code does not compile.
    @Composable
    operator fun invoke() {
        // Arguments are positional and many share a type (Booleans, Ints, Cycle and track
        // callbacks), so a reordering here would still compile but silently swap values; keep this
        // order identical to libraryScreenContent's parameters.
        libraryScreenContent(
            hazeState,
            cycles,
            playlists,
            albums,
            artists,
            selected,
            counts,
            cyclePlaybackUi,
            offlineBanner,
            isNetworkOnline,
            filterState,
            showFilters,
            onCycleClick,
            onCyclePlay,
            onCycleSelect,
            onCycleDelete,
            onCycleAdd,
            onCycleOther,
            onFilterChange,
            onClearFilters,
            onSortChange,
            onViewChange,
            musicTrackList,
            musicPlaybackUi,
            musicDownload,
            musicPlaybackErrorRes,
            cyclePlaybackErrorRes,
            onMusicTrackClick,
            onDownloadMusicTrack,
            onDeleteMusicTrack,
            onDownloadAllMusic,
            onMusicOther,
            isCompact,
            isLoading,
            columnCount,
            spacing,
            contentPadding,
            itemCount,
            rowHeight,
            maxLines,
        )
    }
}
