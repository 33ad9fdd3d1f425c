/*
 * Chooses the track to queue for a library entry: the given local track when ids match, otherwise
 * one resolved through the download ensurer.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack

internal suspend fun LibraryMusicHandler.resolveQueueTrack(track: MusicLibraryTrack, localTrack: Track): Track {
    if (track.track.id == localTrack.id) {
        return localTrack
    }
    return trackDownloadEnsurer.resolveLocalTrack(track.book.id, track.track)
}
