/*
 * Passes the ordered book and track pairs and the optional resume track straight to the playback
 * queue builder, returning its result unchanged.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track
import com.velrator.app.playback.CycleQueueResult

internal suspend fun LibraryCycleHandler.buildCycleQueueResult(
    entries: List<Pair<Book, Track>>,
    resumeTrack: Track?,
): CycleQueueResult {
    return playbackQueueBuilder.buildCycleQueue(entries, resumeTrack)
}
