/*
 * Ensures the resolved track is local for the entry's book, forwarding download progress to the
 * reporter, and returns the whole outcome rather than just its track.
 */
package com.velrator.app.ui.library

import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack

internal suspend fun LibraryMusicHandler.playMusicTrackOutcome(targetEntry: MusicLibraryTrack, resolvedTrack: Track, progressReporter: (Float) -> Unit): EnsureTrackOutcome {
    return trackDownloadEnsurer.ensureTrackLocal(
        bookId = targetEntry.book.id,
        track = resolvedTrack,
        onProgress = progressReporter,
    )
}
