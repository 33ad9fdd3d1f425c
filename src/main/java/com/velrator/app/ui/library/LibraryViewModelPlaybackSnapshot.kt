/*
 * Routes each playback snapshot to the music or audiobook handler, then rebuilds cycle, music and
 * title UI state when its UI key changes.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.ContentType
import com.velrator.app.playback.PlaybackSnapshot
import kotlinx.coroutines.flow.update

internal suspend fun LibraryViewModel.onPlaybackSnapshot(snapshot: PlaybackSnapshot) {
    val isMusic = musicHandler.isMusicSnapshot(snapshot)
    // Music snapshots without a track id skip the music handler but still count as music below.
    if (isMusic && snapshot.trackId != null) {
        musicHandler.onMusicSnapshot(snapshot)
    } else if (snapshot.contentType == ContentType.AUDIOBOOK) {
        cycleHandler.onAudiobookSnapshot(snapshot)
    }
    val snapKey = LibrarySnapshotUiKey.from(snapshot)
    // The handlers have already run, so a repeated key skips only the UI update.
    if (snapKey == lastLibrarySnapshotUiKey) return
    lastLibrarySnapshotUiKey = snapKey
    val cur = _uiState.value
    val nextCycle =
        if (isMusic) {
            CyclePlaybackUi()
        } else if (snapshot.contentType == ContentType.AUDIOBOOK && session.activeAudiobookBookId != null) {
            cycleHandler.resolveCyclePlaybackUi(snapshot)
        } else {
            // For a snapshot that is neither music nor an active audiobook, a preparing cycle
            // state is kept; otherwise it is reset.
            if (cur.cyclePlayback.isPreparing) cur.cyclePlayback else CyclePlaybackUi()
        }
    val nextMusic = musicHandler.musicPlaybackUi(snapshot)
    // A null title keeps the previous one.
    val nextTitle = snapshot.trackTitle ?: cur.nowPlayingTitle
    _uiState.update {
        it.copy(
            cyclePlayback = nextCycle,
            nowPlayingTitle = nextTitle,
            musicPlayback = nextMusic,
        )
    }
}
