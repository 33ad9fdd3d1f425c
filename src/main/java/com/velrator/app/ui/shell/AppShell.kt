/*
 * Builds the app's single top-level screen from three view models, whose state is collected as
 * Compose state and decides which content pane is drawn. The pane is chosen in a fixed order: an
 * open book, then an open cycle, then the Library tab, and otherwise the profile screen. On top of
 * that pane, in drawing order, sit the bottom chrome (mini player and tab bar), the now-playing
 * sheet and, while a crop image is set, the avatar crop screen. Each layer is gated by flags
 * derived at the top of the composable. Four back handlers reuse the same selection and player
 * flags to decide which state a back press unwinds.
 */
package com.velrator.app.ui.shell

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrator.app.domain.library.filterAndSortBooks
import com.velrator.app.domain.library.filterCycles
import com.velrator.app.domain.model.SessionState
import com.velrator.app.ui.components.BottomDestination
import com.velrator.app.ui.components.VelratorBottomChromeBar
import com.velrator.app.ui.library.CycleCardState
import com.velrator.app.ui.library.CycleDetailScreen
import com.velrator.app.ui.library.LibraryScreen
import com.velrator.app.ui.library.LibraryViewModel
import com.velrator.app.ui.library.visibleMusicTrackList
import com.velrator.app.ui.player.BookDetailScreen
import com.velrator.app.ui.player.BookDetailViewModel
import com.velrator.app.ui.player.NowPlayingSheet
import com.velrator.app.ui.profile.AvatarCropScreen
import com.velrator.app.ui.profile.ProfileScreen
import com.velrator.app.ui.profile.ProfileViewModel
import com.velrator.app.ui.profile.resolveAvatarUploadError
import com.velrator.app.ui.theme.velratorBottomChromeScrollPadding
import com.velrator.app.ui.theme.velratorSurface
import com.velrator.app.ui.theme.withoutBottom
import dev.chrisbanes.haze.HazeState

/**
 * Each view model defaults to a Hilt instance from the current view model store owner, so callers
 * can pass their own. This composable holds no state of its own apart from the remembered haze
 * state and derived lists; every event is forwarded to one of the three view models.
 */
@Composable
fun AppShell(
    libraryViewModel: LibraryViewModel = hiltViewModel(),
    shellViewModel: AppShellViewModel = hiltViewModel(),
    profileViewModel: ProfileViewModel = hiltViewModel()
) {
    // Each collectAsState call recomposes AppShell whenever its flow emits, so every value derived
    // below is recomputed from the latest snapshot of all three states.
    val libraryUiState by libraryViewModel.uiState.collectAsState()
    val appShellUiState by shellViewModel.uiState.collectAsState()
    val profileUiState by profileViewModel.uiState.collectAsState()
    // Download state is collected separately from the shell's main state and passed to three
    // consumers: the library screen, the mini player (looked up by book id) and the now-playing
    // sheet.
    val musicDownloadState by shellViewModel.musicDownloadState.collectAsState()
    val currentBook = appShellUiState.selectedBook
    val currentCycle = appShellUiState.selectedCycle
    // True when either a book or a cycle is selected. It hides the tab bar and, through the
    // condition that follows, keeps the chrome only when the mini player is visible.
    val isInsideOverlayMode = currentCycle != null || currentBook != null
    val isCropMode = profileUiState.avatarCropUri != null
    // A set flag alone is not enough to show the mini player; a null or blank title keeps it
    // hidden. For example, showMiniPlayer = true with a title of "  " gives false.
    val isMiniPlayerVisible = appShellUiState.showMiniPlayer && !appShellUiState.nowPlayingTitle.isNullOrBlank()
    // Inside a book/cycle overlay the chrome only stays for the mini player; avatar cropping hides it entirely.
    val shouldShowChrome = (isMiniPlayerVisible || !isInsideOverlayMode) && !isCropMode
    // tabBar is always false here because the tab bar never shows inside a book or cycle overlay.
    // The result goes only to the book and cycle detail screens, so their lists can scroll clear
    // of the mini player when it is shown.
    val overlayScrollPadding = velratorBottomChromeScrollPadding(
        chrome = isMiniPlayerVisible,
        tabBar = false,
    )
    // Remembered once so the content screens, the chrome bar and the now-playing sheet share one
    // HazeState object across recompositions instead of each recomposition creating a new one.
    val hazeState = remember { HazeState() }
    // The shell looks the playing book and its cycle up in the catalog the library has loaded.
    LaunchedEffect(libraryUiState.cycles, libraryUiState.books) {
        // The effect is keyed on both lists, so it runs again whenever either list changes by
        // equality, keeping the shell's catalog in step with each library reload.
        shellViewModel.setCatalog(libraryUiState.cycles, libraryUiState.books)
    }

    // remember without keys keeps one derived state for the life of AppShell. It still tracks the
    // collected library state it reads, so it recomputes when that state changes, and readers are
    // notified only when the filtered result differs from the previous one.
    val filteredCycles by remember {
        derivedStateOf {
            filterCycles(
                cycles = libraryUiState.cycles,
                downloadedBookIds = libraryUiState.downloadedBookIds,
                filter = libraryUiState.filter,
                progressUpdatedAtByBookId = libraryUiState.progressUpdatedAtByBookId,
            )
        }
    }
    val filteredBooks by remember {
        derivedStateOf {
            // Books take the same downloaded ids, filter and progress timestamps as the cycle list
            // above, so both lists respond to the same filter at once.
            filterAndSortBooks(
                books = libraryUiState.books,
                downloadedBookIds = libraryUiState.downloadedBookIds,
                filter = libraryUiState.filter,
                progressUpdatedAtByBookId = libraryUiState.progressUpdatedAtByBookId,
            )
        }
    }
    val visibleMusicTracks by remember {
        derivedStateOf {
            // The visible music list depends on connectivity as well as the track list, so it is
            // recomputed when the network status flips even if the tracks themselves are
            // unchanged.
            visibleMusicTrackList(libraryUiState.musicTrackList, libraryUiState.isNetworkOnline)
        }
    }

    Scaffold(
        containerColor = velratorSurface,
    ) { padding ->
        val paddings = padding.withoutBottom()
        // The conditions are arranged so that at most one of the expanded-player, book and cycle
        // handlers is enabled at a time. While the expanded player is open, back only dismisses
        // it; only then does back unwind the book, and then the cycle.
        BackHandler(enabled = appShellUiState.showExpandedPlayer) {
            shellViewModel.dismissExpandedPlayer()
        }
        // The crop handler's condition does not depend on the other three; it is enabled whenever
        // a crop image is set.
        BackHandler(enabled = isCropMode, onBack = DismissAvatarCropFunction(profileViewModel))
        // Closes the book first even when a cycle is also selected. The cycle stays selected, so
        // the next back press reaches the handler below.
        BackHandler(enabled = currentBook != null && !appShellUiState.showExpandedPlayer) {
            shellViewModel.closeBook()
        }
        // Only enabled once no book is selected, so a cycle is never closed while one of its books
        // is still on screen.
        BackHandler(enabled = currentBook == null && currentCycle != null && !appShellUiState.showExpandedPlayer) {
            shellViewModel.closeCycle()
        }

        // Children of this box draw in order (content, chrome, now-playing sheet, crop screen), so
        // each later layer covers the earlier ones.
        Box(modifier = Modifier.fillMaxSize()) {
            // The scaffold paddings, after withoutBottom, go only to the content box. The chrome,
            // sheet and crop screen fill the outer box, which is why the screens below receive
            // zero inner padding.
            Box(modifier = Modifier.fillMaxSize().padding(paddings)) {
                // Branch order gives a selected book priority over a selected cycle. When the book
                // selection clears while a cycle is still selected, this same when falls through
                // to the cycle branch.
                when {
                    currentBook != null -> {
                        // Keying by book id gives each book its own BookDetailViewModel in the
                        // store, so opening a different book gets a separate instance instead of
                        // reusing the previous book's state.
                        val bookDetailViewModel: BookDetailViewModel = hiltViewModel(key = currentBook.id)
                        val bookDetailUiState by bookDetailViewModel.uiState.collectAsState()
                        // Both effects are keyed on the book id, so they start again only when
                        // another book is opened, not on each recomposition.
                        LaunchedEffect(currentBook.id) { bookDetailViewModel.bindBook(currentBook) }
                        // loadSelectedBook(currentBook) is itself called on every recomposition to
                        // produce the block argument, but the returned block is launched only when
                        // the book id changes.
                        LaunchedEffect(currentBook.id, block = bookDetailViewModel.loadSelectedBook(currentBook))
                        // Apart from its view model state, the screen gets the shared haze state
                        // and the overlay scroll padding. onBack comes from the shell view model,
                        // while every other callback is bound to this book's own view model
                        // instance.
                        BookDetailScreen(
                            innerPadding = PaddingValues(0.dp),
                            hazeState = hazeState,
                            book = currentBook,
                            bookDetailUiState = bookDetailUiState,
                            onBack = shellViewModel.closeBookRef(),
                            onSelectChapter = bookDetailViewModel::onSelectChapter,
                            onOpenPlaylist = bookDetailViewModel::showChapterList,
                            onClosePlaylist = bookDetailViewModel::hideChapterList,
                            onSelectSleepTimer = bookDetailViewModel::onSelectSleepTimer,
                            onSearchQueryChange = bookDetailViewModel::onSearchQueryChange,
                            onSearchStrategyChange = bookDetailViewModel::onSearchStrategyChange,
                            onDismissMessage = bookDetailViewModel::clearMessage,
                            onOpenSleepTimerPicker = bookDetailViewModel::openSleepTimerPicker,
                            onDismissSleepTimerPicker = bookDetailViewModel::dismissSleepTimerPicker,
                            onOpenSearch = bookDetailViewModel::openSearch,
                            onDismissSearch = bookDetailViewModel::dismissSearch,
                            onDownloadChapter = bookDetailViewModel::downloadChapter,
                            onRemoveDownload = bookDetailViewModel::showRemoveDownloadConfirm,
                            onConfirmRemoveDownload = bookDetailViewModel::confirmRemoveDownload,
                            onDismissRemoveDownload = bookDetailViewModel::dismissRemoveDownloadConfirm,
                            onTrackClick = bookDetailViewModel.playTrackRef(),
                            onMarkTrackListened = MarkTrackListenedFunction(bookDetailViewModel),
                            onMarkTrackUnlistened = MarkTrackUnlistenedFunction(bookDetailViewModel),
                            onDownloadClick = RequestDownloadFunction(bookDetailViewModel),
                            onDownloadBook = DownloadBookFunction(bookDetailViewModel),
                            onDismissDownloadSheet = DismissDownloadSheetFunction(bookDetailViewModel),
                            onContinueListening = bookDetailViewModel.continueListeningRef(),
                            onPlaybackPlayPause = bookDetailViewModel.pauseOrResumeRef(),
                            onPlaybackSeekBy = bookDetailViewModel.seekByRef(),
                            onPlaybackSeekToFraction = bookDetailViewModel.seekToFractionRef(),
                            onToggleBookListened = bookDetailViewModel.toggleBookListenedRef(),
                            onClearDownloadError = bookDetailViewModel.clearDownloadErrorRef(),
                            onClearPlaybackError = bookDetailViewModel.clearPlaybackErrorRef(),
                            onDismissOutOfSpace = bookDetailViewModel::dismissOutOfSpaceDialog,
                            bottomScrollPadding = overlayScrollPadding,
                        )
                    }
                    // Reached only when no book is selected.
                    currentCycle != null -> {
                        // This branch leaves composition while a book is open, so returning from a
                        // book to the same cycle launches this effect again and calls openCycle a
                        // second time.
                        LaunchedEffect(currentCycle.id) { libraryViewModel.openCycle(currentCycle) }
                        // A cycle without an entry in the card-state map is drawn with a default
                        // CycleCardState() instead of failing.
                        CycleDetailScreen(
                            innerPadding = PaddingValues(0.dp),
                            hazeState = hazeState,
                            selectedCycle = currentCycle,
                            state = libraryUiState.cycleCardStateById[currentCycle.id] ?: CycleCardState(),
                            downloadedBookIds = libraryUiState.downloadedBookIds,
                            tracksByBookId = libraryUiState.tracksByBookId,
                            audiobookProgressByBookId = libraryUiState.audiobookProgressByBookId,
                            onBack = shellViewModel.closeCycleRef(),
                            onBookClick = shellViewModel.openCycleBookRef(),
                            onDownloadCycle = { libraryViewModel.downloadCycle(currentCycle) },
                            onMarkCycleListened = { libraryViewModel.toggleCycleListened(currentCycle) },
                            onRemoveCycleDownloads = { libraryViewModel.removeCycleDownloads(currentCycle) },
                            bottomScrollPadding = overlayScrollPadding,
                        )
                    }
                    // Only the Library tab has its own branch; any other tab falls to the profile
                    // screen in the else branch.
                    appShellUiState.currentTab == BottomDestination.Library -> {
                        // The screen gets both the filtered and the full lists. The offline notice
                        // is true only for SessionState.AUTHENTICATED_OFFLINE, and
                        // isAppOverlayVisible uses the raw showMiniPlayer flag rather than the
                        // title-checked visibility.
                        LibraryScreen(
                            hazeState = hazeState,
                            filteredCycles = filteredCycles,
                            allCycles = libraryUiState.cycles,
                            filteredBooks = filteredBooks,
                            allBooks = libraryUiState.books,
                            downloadedBookIds = libraryUiState.downloadedBookIds,
                            cycleCardStateById = libraryUiState.cycleCardStateById,
                            cyclePlayback = libraryUiState.cyclePlayback,
                            catalogOfflineNotice = libraryUiState.sessionState == SessionState.AUTHENTICATED_OFFLINE,
                            isLoading = libraryUiState.isLoadingCatalog,
                            filter = libraryUiState.filter,
                            showFilterSheet = libraryUiState.showFilterSheet,
                            onOpenBook = shellViewModel.openBookRef(),
                            onFilterChange = libraryViewModel::setFilter,
                            onOpenCycle = shellViewModel.openCycleRef(),
                            onPlayCyclePrimary = libraryViewModel::playCyclePrimary,
                            onShowFilterSheet = { libraryViewModel.setFilterSheetVisible(true) },
                            onDismissFilterSheet = { libraryViewModel.setFilterSheetVisible(false) },
                            onDownloadCycle = libraryViewModel::downloadCycle,
                            onToggleCycleAudiobookPause = libraryViewModel::toggleCycleAudiobookPause,
                            onCancelDownloadCycle = libraryViewModel::cancelDownloadCycle,
                            onPlayCycleAudiobookChapter = libraryViewModel::playCycleAudiobookChapter,
                            visibleMusicTracks = visibleMusicTracks,
                            musicPlayback = libraryUiState.musicPlayback,
                            musicDownloadState = musicDownloadState,
                            musicPlaybackErrorRes = libraryUiState.musicPlaybackErrorRes,
                            cyclePlaybackErrorRes = libraryUiState.cyclePlaybackErrorRes,
                            onPlayMusicTrack = libraryViewModel::playMusicTrack,
                            onDownloadMusicTrack = DownloadMusicTrackFunction(libraryViewModel),
                            onToggleMusicListened = libraryViewModel::toggleMusicListened,
                            onPauseMusicTrack = libraryViewModel::pauseMusicTrack,
                            onSkipMusicNext = libraryViewModel::skipMusicNext,
                            isAppOverlayVisible = appShellUiState.showMiniPlayer,
                            isNetworkOnline = libraryUiState.isNetworkOnline,
                            onApplyFilter = libraryViewModel.applyFilterRef(),
                            onClearFilters = libraryViewModel.resetFilterRef(),
                            onContentFilterChange = libraryViewModel.setContentFilterRef(),
                            onSearchQueryChange = libraryViewModel.setSearchQueryRef(),
                            onSortOrderChange = libraryViewModel.setSortOrderRef(),
                            onToggleCyclePlay = libraryViewModel.toggleCyclePlayRef(),
                            onMusicTabSelected = OnMusicTabSelectedFunction(libraryViewModel),
                            onMusicTrackClick = libraryViewModel.onMusicTrackClickRef(),
                            onDeleteMusicTrack = DeleteMusicTrackFunction(libraryViewModel),
                            onDownloadAllMusic = DownloadAllMusicFunction(libraryViewModel),
                        )
                    }
                    else -> ProfileScreen(
                        innerPadding = PaddingValues(0.dp),
                        hazeState = hazeState,
                        profileViewModel = profileViewModel,
                        isAppOverlayVisible = appShellUiState.showMiniPlayer,
                    )
                }
            }
            // Evaluated inside the outer box so the chrome floats over the content instead of
            // taking layout space from it.
            if (shouldShowChrome) {
                // Aligned to the bottom of the full-screen box. Because the content box drops the
                // bottom padding, the content extends under this bar.
                VelratorBottomChromeBar(
                    hazeState = hazeState,
                    modifier = Modifier.align(Alignment.BottomCenter),
                    isMiniPlayerVisible = isMiniPlayerVisible,
                ) {
                    // Stacks the mini player above the tab bar. Either, both or, inside an
                    // overlay, only the mini player may appear.
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // onDownload and onCancelDownload are null when no book is playing.
                        // Otherwise they are lambdas that resolve the cycle through
                        // nowPlayingDownloadCycle only when clicked.
                        if (isMiniPlayerVisible) {
                            // The progress lookup yields null when nothing is playing or the cycle
                            // has no entry; otherwise the cycle card's listened fraction is passed.
                            MiniPlayer(
                                area = appShellUiState.nowPlayingArea,
                                book = appShellUiState.nowPlayingBook,
                                cycle = appShellUiState.nowPlayingCycle,
                                title = appShellUiState.nowPlayingTitle,
                                subtitle = appShellUiState.nowPlayingSubtitle,
                                cycleProgressFraction = libraryUiState.cycleCardStateById[appShellUiState.nowPlayingCycle?.id]?.progressFraction,
                                isPlaying = appShellUiState.isPlaying,
                                rate = appShellUiState.rate,
                                hasTrack = appShellUiState.hasPlaybackSession,
                                musicDownloadState = if (
                                    appShellUiState.nowPlayingArea == Area.MUSIC &&
                                    appShellUiState.nowPlayingBook != null
                                ) {
                                    // Download state is looked up only for the MUSIC area. For any
                                    // other area the mini player gets null even if the map has an
                                    // entry for that book id, and an id missing from the map also
                                    // yields null.
                                    appShellUiState.nowPlayingBook?.let { book -> musicDownloadState[book.id] }
                                } else {
                                    null
                                },
                                onExpand = shellViewModel::expandPlayer,
                                onDismiss = shellViewModel::dismissMiniPlayer,
                                onSkipBack = shellViewModel::skipBackward,
                                onPlayPause = shellViewModel::togglePlayPause,
                                onSkipForward = shellViewModel::skipForward,
                                onSetRate = shellViewModel::setRate,
                                onDownload = appShellUiState.nowPlayingBook?.let { book ->
                                    { libraryViewModel.downloadBookFromCycle(nowPlayingDownloadCycle(book), book) }
                                },
                                onCancelDownload = appShellUiState.nowPlayingBook?.let { book ->
                                    { libraryViewModel.cancelDownloadBookFromCycle(nowPlayingDownloadCycle(book), book) }
                                },
                                modifier = Modifier.padding(bottom = 8.dp),
                            )
                        }
                        // The tab bar appears only outside overlays, so tabs cannot be switched
                        // while a book or cycle is open.
                        if (!isInsideOverlayMode) {
                            BottomBar(
                                currentTab = appShellUiState.currentTab,
                                onSelectTab = shellViewModel::selectTab,
                            )
                        }
                    }
                }
            }
            // Always composed and shown or hidden through visible, so it can react to
            // showExpandedPlayer changes in place. It receives the whole shell UI state as its
            // playback state.
            NowPlayingSheet(
                visible = appShellUiState.showExpandedPlayer,
                hazeState = hazeState,
                playbackState = appShellUiState,
                musicDownloadState = musicDownloadState,
                onClose = DismissExpandedPlayerFunction(shellViewModel),
            )
            // Placed last so the crop screen covers every other layer. checkNotNull holds here
            // because isCropMode was computed from the same avatarCropUri read in this
            // composition.
            if (isCropMode) {
                AvatarCropScreen(
                    imageUri = checkNotNull(profileUiState.avatarCropUri),
                    avatarUploading = profileUiState.avatarUploading,
                    avatarUploadError = resolveAvatarUploadError(profileUiState.avatarUploadError),
                    onCancel = profileViewModel::dismissAvatarCrop,
                    onConfirm = UploadAvatarFunction(profileViewModel),
                )
            }
        }
    }
}
