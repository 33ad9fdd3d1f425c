/*
 * Decides for cycle and music starts whether a track needs downloading, by negating the download
 * ensurer's local check on the target book and track ids.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Track
import com.velrator.app.domain.music.MusicLibraryTrack
import com.velrator.app.domain.progress.CycleResumeTarget

/**
 * Returns whether a cycle start target requires downloading before playback.
 */
internal suspend fun LibraryCycleHandler.needsDownload(resume: CycleResumeTarget): Boolean =
    !trackDownloadEnsurer.isTrackLocal(
        bookId = resume.book.id,
        trackId = resume.track.id,
    )

/**
 * Takes the book id from the library entry but the track id from the resolved track.
 */
internal suspend fun LibraryMusicHandler.needsDownload(
    targetEntry: MusicLibraryTrack,
    resolvedTrack: Track,
): Boolean = !trackDownloadEnsurer.isTrackLocal(targetEntry.book.id, resolvedTrack.id)
