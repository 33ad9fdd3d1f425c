package com.velrator.app.ui.library

import com.velrator.app.data.local.EnsureTrackOutcome
import com.velrator.app.domain.progress.CycleResumeTarget

/**
 * Ensures the resume target's track is available locally, reporting download progress.
 */
internal suspend fun LibraryCycleHandler.ensureStartOutcome(
    resume: CycleResumeTarget,
    progressReporter: (Float) -> Unit,
): EnsureTrackOutcome =
    trackDownloadEnsurer.ensureTrackLocal(
        resume.book.id,
        resume.track,
        progressReporter,
    )
