package com.velrator.app.ui.library

import com.velrator.app.domain.progress.CycleResumeTarget

/**
 * Returns whether a cycle start target requires downloading before playback.
 */
internal suspend fun LibraryCycleHandler.needsDownload(resume: CycleResumeTarget): Boolean =
    !trackDownloadEnsurer.isTrackLocal(
        bookId = resume.book.id,
        trackId = resume.track.id,
    )
