/*
 * Builds a playback queue from library tracks, with each entry resolved through resolveQueueTrack,
 * so the track already made local is reused.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack
import com.velrator.app.playback.QueuePlayItem

internal suspend fun LibraryMusicHandler.buildLocalQueue(libraryTracks: List<MusicLibraryTrack>, localTrack: Track): List<QueuePlayItem> {
    return playbackQueueBuilder.buildLocalMusicLibraryQueue(libraryTracks) { track ->
        resolveQueueTrack(track, localTrack)
    }
}
