/*
 * Ensures a track is stored locally for its book and returns only the outcome's nullable track.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track

internal suspend fun LibraryMusicHandler.ensureLocalTrack(bookId: String, resolvedTrack: Track): Track? {
    return trackDownloadEnsurer.ensureTrackLocal(
        bookId = bookId,
        track = resolvedTrack,
    ).track
}
