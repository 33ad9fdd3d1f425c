/*
 * Plays a clicked track, with playMusicTrack's second argument always set to true.
 */
package com.velrator.app.ui.library

internal suspend fun LibraryMusicHandler.playMusicTrackFromClick(track: MusicListTrack) {
    playMusicTrack(track, true)
}
