package com.velrator.app.ui.shell

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Cycle
import com.velrator.app.ui.components.BottomDestination

/**
 * Navigation of the shell (tab, open book or cycle, player visibility) and the now-playing
 * fields, which follow the playback snapshot. nowPlayingCoverSeed is the playing track id.
 */
data class AppShellUiState(
    val currentTab: BottomDestination = BottomDestination.Library,
    val selectedBook: Book? = null,
    val selectedCycle: Cycle? = null,
    val showMiniPlayer: Boolean = false,
    val showExpandedPlayer: Boolean = false,
    val nowPlayingArea: Area = Area.AUDIOBOOK,
    val nowPlayingBook: Book? = null,
    val nowPlayingCycle: Cycle? = null,
    val nowPlayingTitle: String? = null,
    val nowPlayingSubtitle: String? = null,
    val nowPlayingCoverSeed: String? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val rate: Float = 1f,
    val hasPlaybackSession: Boolean = false,
)
