/*
 * Passes the book's id and the track to the download ensurer, which handles making that track
 * local, and returns its outcome as is.
 */
package com.velrator.app.ui.library

import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track

internal suspend fun LibraryCycleHandler.ensureNextTrackLocal(
    nextBook: Book,
    nextTrack: Track,
): EnsureTrackOutcome {
    return trackDownloadEnsurer.ensureTrackLocal(nextBook.id, nextTrack)
}
