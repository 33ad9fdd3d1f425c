/*
 * Carries the result of TrackDownloadEnsurer.ensureTrackLocal; downloadFailure picks the Failure
 * from a download exception.
 */
package com.velrator.app.data.local

import com.velrator.app.domain.model.Track

/**
 * The local track on success (track set, failure null), or why it could not be made local.
 */
class EnsureTrackOutcome(val track: Track?, val failure: Failure?) {
    enum class Failure { NOT_SIGNED_IN, OFFLINE, DOWNLOAD_FAILED, NO_SPACE }
}
