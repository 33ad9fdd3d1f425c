/*
 * Passes a single music track unchanged to downloadTrackOnly, adding nothing.
 */
package com.velrator.app.ui.library

internal suspend fun LibraryMusicHandler.downloadMusicTrack(track: MusicListTrack) {
    downloadTrackOnly(track)
}
