/*
 * Resolves the mini player's playback to a track and handles it as a click; if nothing resolves,
 * it does nothing.
 */
package com.velrator.app.ui.library

internal suspend fun LibraryMusicHandler.playMiniPlayerTrack(playback: MusicPlaybackUi) {
    val track = resolvePlaybackTrack(playback) ?: return
    onMusicTrackClick(track)
}
