/*
 * Plays a track, passing true as the flag only when it is not yet downloaded.
 */
package com.velrator.app.ui.library

internal suspend fun LibraryMusicHandler.playMusicTrackWithDownloadFlag(track: MusicListTrack) {
    playMusicTrack(track, !track.isDownloaded)
}
