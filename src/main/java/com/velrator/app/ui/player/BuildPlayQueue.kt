/*
 * Builds the play queue for the given library tracks through the view model's
 * playbackQueueBuilder.
 */
package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack
import com.velrator.app.playback.QueuePlayItem

internal suspend fun BookDetailViewModel.buildPlayQueue(
    libraryTracks: List<MusicLibraryTrack>,
    localTrack: Track
): List<QueuePlayItem> {
    // The lambda passes localTrack along so resolveQueueTrack can reuse it when the ids match.
    return playbackQueueBuilder.buildLocalMusicLibraryQueue(
        libraryTracks,
        { track -> resolveQueueTrack(localTrack, track) }
    )
}
