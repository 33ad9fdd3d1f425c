/*
 * Lays out the Library tab as one lazy list whose items depend on a local audiobooks/music toggle
 * and on state supplied by the caller. The filter, playback, download and catalogue state all
 * arrive as parameters, and every user action goes back out through a callback; the only state
 * kept here is the tab choice and the chunked cycle rows. The audiobook side shows an error, the
 * active cycle panel, content filter chips, then cycles in rows of two and a book list, with
 * separate messages for an empty catalogue and for an empty filtered result. The music side shows
 * an error, the now-playing panel, a download-all item and one row per track. The filter sheet is
 * drawn outside the list whenever the caller sets showFilterSheet.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.domain.library.LibraryContentFilter
import com.velrator.app.domain.library.LibraryFilterState
import com.velrator.app.domain.library.LibrarySortOrder
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Cycle
import com.velrator.app.domain.model.Track
import com.velrator.app.playback.MusicDownloadState
import com.velrator.app.ui.components.CheckCircleGlyph
import com.velrator.app.ui.components.DownloadGlyph
import com.velrator.app.ui.components.FilterGlyph
import com.velrator.app.ui.components.PauseGlyph
import com.velrator.app.ui.components.PlayGlyph
import com.velrator.app.ui.components.SearchGlyph
import com.velrator.app.ui.components.SkipNextGlyph
import com.velrator.app.ui.components.WarningGlyph
import com.velrator.app.ui.components.bookAuthorLabel
import com.velrator.app.ui.theme.VelratorSheetBg
import com.velrator.app.ui.theme.VelratorSurfaceRaised
import com.velrator.app.ui.theme.velratorAmber
import com.velrator.app.ui.theme.velratorBottomChromeScrollPadding
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import com.velrator.app.ui.theme.velratorTeal
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/**
 * The Library tab: search, content filter and the filter sheet; audiobooks (the playing cycle,
 * cycle cards in rows of two, books) or the music list (now playing, download all, track rows).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    hazeState: HazeState,
    filteredCycles: List<Cycle>,
    allCycles: List<Cycle>,
    filteredBooks: List<Book>,
    allBooks: List<Book>,
    downloadedBookIds: Set<String>,
    cycleCardStateById: Map<String, CycleCardState>,
    cyclePlayback: CyclePlaybackUi,
    catalogOfflineNotice: Boolean,
    isLoading: Boolean,
    filter: LibraryFilterState,
    showFilterSheet: Boolean,
    onOpenBook: (Book) -> Unit,
    onFilterChange: (LibraryFilterState) -> Unit,
    onOpenCycle: (Cycle) -> Unit,
    onPlayCyclePrimary: (Cycle) -> Unit,
    onShowFilterSheet: () -> Unit,
    onDismissFilterSheet: () -> Unit,
    onDownloadCycle: (Cycle) -> Unit,
    onToggleCycleAudiobookPause: (Cycle) -> Unit,
    onCancelDownloadCycle: (Cycle) -> Unit,
    onPlayCycleAudiobookChapter: (Cycle, Track) -> Unit,
    visibleMusicTracks: List<MusicListTrack>,
    musicPlayback: MusicPlaybackUi,
    musicDownloadState: MusicDownloadState,
    musicPlaybackErrorRes: Int?,
    cyclePlaybackErrorRes: Int?,
    onPlayMusicTrack: (MusicListTrack) -> Unit,
    onDownloadMusicTrack: (MusicListTrack) -> Unit,
    onToggleMusicListened: (MusicListTrack) -> Unit,
    onPauseMusicTrack: () -> Unit,
    onSkipMusicNext: () -> Unit,
    isAppOverlayVisible: Boolean,
    isNetworkOnline: Boolean,
    onApplyFilter: (LibraryFilterState) -> Unit,
    onClearFilters: () -> Unit,
    onContentFilterChange: (LibraryContentFilter) -> Unit,
    onSearchQueryChange: (String) -> Unit,
    onSortOrderChange: (LibrarySortOrder) -> Unit,
    onToggleCyclePlay: (Cycle) -> Unit,
    onMusicTabSelected: () -> Unit,
    onMusicTrackClick: (MusicListTrack) -> Unit,
    onDeleteMusicTrack: (MusicListTrack) -> Unit,
    onDownloadAllMusic: () -> Unit,
) {
    // The tab choice is kept locally and survives recreation through saved state. It is not part
    // of LibraryFilterState, so filters and sort order are shared by both tabs.
    var showMusic by rememberSaveable { mutableStateOf(false) }
    // Pairs cycles for the two-column rows, and is recomputed only when filteredCycles changes.
    // For example, five cycles become rows of 2, 2 and 1, so the last card sits alone.
    val cycleRows = remember(filteredCycles) { filteredCycles.chunked(2) }
    // Builds the per-row content once per composition from the chunked rows, so row indices in the
    // list below line up with cycleRows.
    val cycleRowContent = LibraryCycleRowItemContent(cycleRows, cycleCardStateById, cyclePlayback, onOpenCycle, onToggleCyclePlay)
    val musicRowContent = LibraryMusicRowItemContent(
        visibleMusicTracks, musicPlayback, musicDownloadState, onMusicTrackClick, onDownloadMusicTrack, onDeleteMusicTrack,
    )
    // Looked up in allCycles rather than filteredCycles, so the playing cycle's panel stays
    // visible even when the current search or filter hides its card.
    val activeCycle = allCycles.firstOrNull { it.id == cyclePlayback.cycleId }
    // Searched only in the visible tracks, so this is null when the playing track is filtered out.
    // In that case the panel falls back to the playback title and cannot restart the track.
    val currentMusicTrack = visibleMusicTracks.firstOrNull { it.trackId == musicPlayback.trackId }

    // The list is the haze source for the blurred bottom chrome. Its bottom padding grows when the
    // app overlay is visible, so the last items can scroll clear of the tab bar and overlay.
    LazyColumn(
        modifier = Modifier.fillMaxSize().hazeSource(hazeState),
        contentPadding = PaddingValues(bottom = velratorBottomChromeScrollPadding(tabBar = true, chrome = isAppOverlayVisible)),
    ) {
        // Fixed string keys keep each header item's identity and scroll position stable as
        // conditional items appear and disappear around it.
        item(key = "header") {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.library_title),
                    color = velratorInk,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // Only asks the caller to open the sheet; the sheet appears once showFilterSheet
                // comes back true.
                TextButton(onClick = onShowFilterSheet) {
                    FilterGlyph(size = 18.dp)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(stringResource(R.string.library_filter))
                }
            }
        }
        item(key = "search") {
            // The text field is controlled by filter.query, so typing shows up only after the
            // caller applies onSearchQueryChange and passes the new query back.
            OutlinedTextField(
                value = filter.query,
                onValueChange = onSearchQueryChange,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text(stringResource(R.string.library_search_hint)) },
                leadingIcon = { SearchGlyph() },
                singleLine = true,
            )
        }
        item(key = "tabs") {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Selecting audiobooks just flips the local flag; no callback is sent to the
                // caller.
                FilterChip(
                    selected = !showMusic,
                    onClick = { showMusic = false },
                    label = { Text(stringResource(R.string.library_tab_audiobooks)) },
                )
                // onMusicTabSelected fires on every tap, even when the music tab is already
                // selected, so whatever the caller does there must tolerate repeated calls.
                FilterChip(
                    selected = showMusic,
                    onClick = {
                        showMusic = true
                        onMusicTabSelected()
                    },
                    label = { Text(stringResource(R.string.library_tab_music)) },
                )
            }
        }
        // The offline notice sits above the tab-specific content, so it appears on both tabs.
        if (catalogOfflineNotice) {
            item(key = "offline") {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    WarningGlyph(size = 18.dp)
                    Text(
                        text = stringResource(R.string.library_offline_notice),
                        color = velratorAmber,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // The loading text appears only while the catalogue has neither cycles nor books. Once any
        // data exists, reloads happen silently behind the existing list.
        if (isLoading && allCycles.isEmpty() && allBooks.isEmpty()) {
            item(key = "loading") {
                Text(
                    text = stringResource(R.string.library_loading),
                    color = velratorMuted,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }
        // Everything below depends on the local tab flag, and both branches emit distinct keys, so
        // switching tabs replaces the items instead of reusing them.
        if (showMusic) {
            if (musicPlaybackErrorRes != null) {
                item(key = "musicError") {
                    // The error content is built from the resource id and rendered with this
                    // item's LazyItemScope inside padding.
                    Box(modifier = Modifier.padding(horizontal = 16.dp)) { MusicPlaybackErrorItem(musicPlaybackErrorRes)(this@item) }
                }
            }
            // The now-playing panel appears whenever playback reports itself active, even if the
            // playing track is absent from the visible list.
            if (musicPlayback.isActive()) {
                item(key = "musicNowPlaying") {
                    MusicNowPlayingPanel(musicPlayback, currentMusicTrack, onPauseMusicTrack, onPlayMusicTrack, onSkipMusicNext, onToggleMusicListened)
                }
            }
            if (visibleMusicTracks.isEmpty()) {
                // An empty music list shows a message that depends on both the catalogue's offline
                // notice and current connectivity.
                item(key = "musicEmpty") { EmptyLibraryOfflineItem(catalogOfflineNotice, isNetworkOnline)(this) }
            } else {
                // The download-all item sits above the rows only when there is at least one
                // visible track.
                item(key = "musicDownloadAll") { DownloadAllMusicItem(visibleMusicTracks, musicDownloadState, onDownloadAllMusic)(this) }
                // Rows are indexed into visibleMusicTracks. Keys are built from "music:" plus the
                // track id, which keeps them apart from the "book:" and "cycles:" keys elsewhere
                // in the list.
                items(
                    count = visibleMusicTracks.size,
                    key = ItemKey({ "music:" + it.trackId }, visibleMusicTracks),
                    contentType = ItemContentType(NullItemKey, visibleMusicTracks),
                ) { index -> musicRowContent(this, index) }
            }
        } else {
            // The cycle playback error is shown on the audiobook tab only, just as the music error
            // is shown on the music tab only.
            if (cyclePlaybackErrorRes != null) {
                item(key = "cycleError") {
                    Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) { CyclePlaybackErrorItem(cyclePlaybackErrorRes)(this@item) }
                }
            }
            // isDownloaded comes from the card state map, and a missing entry counts as not
            // downloaded.
            if (activeCycle != null) {
                item(key = "activeCycle") {
                    ActiveCyclePanel(
                        cycle = activeCycle,
                        cyclePlayback = cyclePlayback,
                        isDownloaded = cycleCardStateById[activeCycle.id]?.isDownloaded == true,
                        onToggleCycleAudiobookPause = onToggleCycleAudiobookPause,
                        onPlayCyclePrimary = onPlayCyclePrimary,
                        onCancelDownloadCycle = onCancelDownloadCycle,
                        onDownloadCycle = onDownloadCycle,
                        onPlayCycleAudiobookChapter = onPlayCycleAudiobookChapter,
                    )
                }
            }
            // These chips call onContentFilterChange directly, so the list changes at once without
            // opening the sheet.
            item(key = "contentFilter") {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One chip per enum entry, in declaration order, so adding a
                    // LibraryContentFilter value adds a chip here and in the sheet.
                    LibraryContentFilter.entries.forEach { contentFilter ->
                        FilterChip(
                            selected = filter.contentFilter == contentFilter,
                            onClick = { onContentFilterChange(contentFilter) },
                            label = { Text(stringResource(contentFilterLabelRes(contentFilter))) },
                        )
                    }
                }
            }
            // An empty catalogue and an empty filtered result get different messages. The
            // catalogue-empty message is suppressed while loading, because the loading text above
            // already covers that case.
            if (allCycles.isEmpty() && allBooks.isEmpty()) {
                if (!isLoading) item(key = "empty") { EmptyLibraryItem(catalogOfflineNotice)(this) }
            } else if (filteredCycles.isEmpty() && filteredBooks.isEmpty()) {
                // Reached when data exists but search or filters remove every cycle and book. For
                // example, a query matching nothing shows this item instead of the sections.
                item(key = "emptyList") { EmptyLibraryListItem(catalogOfflineNotice)(this) }
            } else {
                if (cycleRows.isNotEmpty()) {
                    item(key = "cyclesTitle") { SectionTitle(stringResource(R.string.library_section_cycles)) }
                    // Each row's key joins its cycle ids, for example "cycles:a,b". The key
                    // therefore changes when a row's pairing shifts after filtering, and ids must
                    // be unique so two rows never share a key.
                    items(
                        count = cycleRows.size,
                        key = LibraryItemKey({ row -> "cycles:" + (row as List<*>).joinToString(",") { (it as Cycle).id } }, cycleRows),
                        contentType = LibraryItemContentType(LibraryItemsNullContentType, cycleRows),
                    ) { index ->
                        Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { cycleRowContent(this@items, index) }
                    }
                }
                if (filteredBooks.isNotEmpty()) {
                    item(key = "booksTitle") { SectionTitle(stringResource(R.string.library_section_books)) }
                    // Books use a "book:" key prefix, so they can't collide with cycle rows or
                    // music rows. The downloaded mark comes from membership in downloadedBookIds.
                    items(filteredBooks, key = { "book:" + it.id }, contentType = NullItemKey) { book ->
                        BookRow(book = book, isDownloaded = book.id in downloadedBookIds, onClick = { onOpenBook(book) })
                    }
                }
            }
        }
    }

    // The sheet lives outside the LazyColumn and is controlled entirely by the caller: dismissing
    // it only calls onDismissFilterSheet.
    if (showFilterSheet) {
        ModalBottomSheet(onDismissRequest = onDismissFilterSheet, containerColor = VelratorSheetBg) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(R.string.library_filter_sheet_title),
                    color = velratorInk,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(text = stringResource(R.string.library_filter_show), color = velratorMuted, style = MaterialTheme.typography.labelLarge)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    LibraryContentFilter.entries.forEach { contentFilter ->
                        FilterChip(
                            selected = filter.contentFilter == contentFilter,
                            onClick = { onFilterChange(filter.copy(contentFilter = contentFilter)) },
                            label = { Text(stringResource(contentFilterLabelRes(contentFilter))) },
                        )
                    }
                }
                Text(text = stringResource(R.string.library_filter_sort), color = velratorMuted, style = MaterialTheme.typography.labelLarge)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The sort chips apply as soon as they are tapped through onSortOrderChange.
                    // Done does not batch them.
                    LibrarySortOrder.entries.forEach { order ->
                        FilterChip(
                            selected = filter.sortOrder == order,
                            onClick = { onSortOrderChange(order) },
                            label = { Text(stringResource(sortOrderLabelRes(order))) },
                        )
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // Reset is delegated entirely to the caller. The sheet does not decide what
                    // the cleared state looks like.
                    TextButton(onClick = onClearFilters) { Text(stringResource(R.string.library_filter_reset)) }
                    Spacer(modifier = Modifier.weight(1f))
                    // Done hands back the filter as currently passed in, so it reflects the
                    // changes already sent through the chip callbacks.
                    Button(onClick = { onApplyFilter(filter) }) { Text(stringResource(R.string.library_filter_done)) }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        color = velratorInk,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

@Composable
private fun BookRow(book: Book, isDownloaded: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = book.title, color = velratorInk, style = MaterialTheme.typography.bodyLarge)
            Text(text = bookAuthorLabel(book), color = velratorMuted, style = MaterialTheme.typography.bodySmall)
        }
        // Uses the same downloaded mark as the cycle cards, so the two look the same.
        if (isDownloaded) {
            LabelWithGlyph(text = stringResource(R.string.library_downloaded)) { CheckCircleGlyph(color = velratorTeal, size = 14.dp) }
        }
    }
}

/** The cycle being played or prepared: pause/resume, cancel, download, and the current book's chapters. */
@Composable
private fun ActiveCyclePanel(
    cycle: Cycle,
    cyclePlayback: CyclePlaybackUi,
    isDownloaded: Boolean,
    onToggleCycleAudiobookPause: (Cycle) -> Unit,
    onPlayCyclePrimary: (Cycle) -> Unit,
    onCancelDownloadCycle: (Cycle) -> Unit,
    onDownloadCycle: (Cycle) -> Unit,
    onPlayCycleAudiobookChapter: (Cycle, Track) -> Unit,
) {
    // The panel has two modes: while preparing it shows optional progress and a cancel button, and
    // otherwise it shows play controls and chapters.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        color = VelratorSurfaceRaised,
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The header switches between "preparing" and "now playing" based on isPreparing
            // alone.
            Text(
                text = stringResource(if (cyclePlayback.isPreparing) R.string.library_preparing else R.string.library_now_playing),
                color = velratorAmber,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(text = cycle.title, color = velratorInk, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            if (cyclePlayback.isPreparing) {
                // The progress bar is drawn only when the preparing state carries a fraction.
                // Without one, only the cancel button is shown.
                cyclePlayback.downloadProgress?.let { fraction ->
                    LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth(), color = velratorTeal)
                }
                TextButton(onClick = { onCancelDownloadCycle(cycle) }) { Text(stringResource(R.string.library_cancel)) }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(
                        onClick = { if (cyclePlayback.isPlaying) onToggleCycleAudiobookPause(cycle) else onPlayCyclePrimary(cycle) },
                    ) {
                        if (cyclePlayback.isPlaying) PauseGlyph(size = 16.dp) else PlayGlyph(size = 16.dp)
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(stringResource(if (cyclePlayback.isPlaying) R.string.library_pause else R.string.library_resume))
                    }
                    // Download is offered only outside the preparing state and only when the card
                    // state does not mark the cycle as downloaded.
                    if (!isDownloaded) {
                        TextButton(onClick = { onDownloadCycle(cycle) }) {
                            DownloadGlyph(size = 16.dp)
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(stringResource(R.string.library_download))
                        }
                    }
                }
                if (cyclePlayback.chapters.isNotEmpty()) {
                    Text(text = stringResource(R.string.library_chapters), color = velratorMuted, style = MaterialTheme.typography.labelMedium)
                    // Chapters are re-sorted by sortOrder on each composition, so the incoming
                    // list can arrive in any order. Tapping a chapter plays it in this cycle.
                    cyclePlayback.chapters.sortedBy { it.sortOrder }.forEach { track ->
                        Text(
                            text = track.title,
                            color = if (track.id == cyclePlayback.trackId) velratorTeal else velratorInk,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.fillMaxWidth()
                                .clickable { onPlayCycleAudiobookChapter(cycle, track) }
                                .padding(vertical = 6.dp),
                        )
                    }
                }
            }
        }
    }
}

/** The music track playing or being prepared: play/pause, next, and its listened mark. */
@Composable
private fun MusicNowPlayingPanel(
    musicPlayback: MusicPlaybackUi,
    current: MusicListTrack?,
    onPauseMusicTrack: () -> Unit,
    onPlayMusicTrack: (MusicListTrack) -> Unit,
    onSkipMusicNext: () -> Unit,
    onToggleMusicListened: (MusicListTrack) -> Unit,
) {
    // Mirrors the cycle panel for music but has no preparing-only mode: the play, next and
    // listened controls are shown even while preparing.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        color = VelratorSurfaceRaised,
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = stringResource(if (musicPlayback.isPreparing) R.string.library_preparing else R.string.library_now_playing),
                color = velratorAmber,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                text = musicPlayback.title ?: current?.title.orEmpty(),
                color = velratorInk,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With no matching visible track and playback paused, the tap does nothing,
                // because current?.let skips the call.
                TextButton(onClick = { if (musicPlayback.isPlaying) onPauseMusicTrack() else current?.let(onPlayMusicTrack) }) {
                    if (musicPlayback.isPlaying) PauseGlyph(size = 16.dp) else PlayGlyph(size = 16.dp)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(stringResource(if (musicPlayback.isPlaying) R.string.library_pause else R.string.library_play))
                }
                // Skipping is always offered and handled entirely by the caller, including what
                // "next" means at the end of the list.
                TextButton(onClick = onSkipMusicNext) {
                    SkipNextGlyph(size = 16.dp)
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(stringResource(R.string.library_next))
                }
                // The listened toggle needs a list track, so it is hidden when the playing track
                // is not in the visible list.
                if (current != null) {
                    TextButton(onClick = { onToggleMusicListened(current) }) {
                        Text(stringResource(if (current.isListened) R.string.library_mark_unlistened else R.string.library_mark_listened))
                    }
                }
            }
        }
    }
}

/**
 * The when is exhaustive over the enum, so adding a LibraryContentFilter value fails to compile
 * until it gets a label here.
 */
private fun contentFilterLabelRes(filter: LibraryContentFilter): Int =
    when (filter) {
        LibraryContentFilter.ALL -> R.string.library_filter_all
        LibraryContentFilter.DOWNLOADED -> R.string.library_filter_downloaded
    }

/**
 * The same exhaustive mapping applies to sort orders: each LibrarySortOrder value must have a
 * label string here.
 */
private fun sortOrderLabelRes(order: LibrarySortOrder): Int =
    when (order) {
        LibrarySortOrder.RECENTLY_PLAYED -> R.string.library_sort_recent
        LibrarySortOrder.TITLE -> R.string.library_sort_title
        LibrarySortOrder.AUTHOR -> R.string.library_sort_author
    }
