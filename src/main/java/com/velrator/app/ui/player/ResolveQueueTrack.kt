package com.velrator.app.ui.player

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack

// The track being played is already local; every other queued track is resolved on demand.
internal suspend fun BookDetailViewModel.resolveQueueTrack(
    localTrack: Track,
    track: MusicLibraryTrack
): Track {
    // Only the track id is compared; a match returns localTrack without calling the download
    // ensurer.
    return if (track.track.id == localTrack.id) {
        localTrack
    } else {
        trackDownloadEnsurer.resolveLocalTrack(track.book.id, track.track)
    }
}
