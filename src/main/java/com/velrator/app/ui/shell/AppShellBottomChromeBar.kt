/*
 * Renders the shell's bottom chrome: an optional mini player followed by the tab navigation bar.
 * Values are read from the State holders during composition, so changes to shell, library or
 * download state recompose the bar. The two visibility flags are plain Booleans fixed at
 * construction, so changing them takes a new instance.
 */
package com.velrator.app.ui.shell

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.velrator.app.playback.MusicDownloadState
import com.velrator.app.ui.components.MiniPlayer
import com.velrator.app.ui.components.VelratorBottomNavigation
import com.velrator.app.ui.library.LibraryUiState
import com.velrator.app.ui.library.LibraryViewModel

/**
 * Holds the captured state and view models so the caller can invoke the bar like a composable
 * function with a column scope.
 */
internal class AppShellBottomChromeBar(
    private val miniPlayerVisible: Boolean,
    private val shellViewModel: AppShellViewModel,
    private val libraryState: State<LibraryUiState>,
    private val libraryViewModel: LibraryViewModel,
    private val inLibraryOverlay: Boolean,
    private val shellState: State<AppShellUiState>,
    private val musicDownload: State<MusicDownloadState>,
) {
    /** Content of the bottom chrome bar; the column scope itself is not used. */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Emitted before the navigation bar, so within the enclosing column the mini player
        // appears above it.
        if (miniPlayerVisible) {
                MiniPlayer(
                    title = shellState.value.nowPlayingTitle,
                    subtitle = shellState.value.nowPlayingSubtitle,
                    coverSeed = shellState.value.nowPlayingCoverSeed,
                    isMusicPlaying = true,
                    isPlaying = shellState.value.isPlaying,
                    positionMs = shellState.value.positionMs,
                    durationMs = shellState.value.durationMs,
                    downloadProgress = shellState.value.nowPlayingCoverSeed
                        ?.let { musicDownload.value.progressForTrack(it) },
                    onClick = shellViewModel::onMiniPlayerClick,
                    // Active music playback takes the toggle; otherwise the shell's player does.
                    onPlayPause = {
                        if (libraryState.value.musicPlayback.isActive()) {
                            libraryViewModel.onMiniPlayerPlayPause()
                        } else {
                            shellViewModel.onMiniPlayerPlayPause()
                        }
                    },
                )
            }
        // Only the navigation bar depends on this flag, so the mini player can still show while a
        // library overlay is open.
        if (!inLibraryOverlay) {
                VelratorBottomNavigation(
                    selected = shellState.value.currentTab,
                    onSelect = shellViewModel::selectTab,
                )
            }
    }
}
