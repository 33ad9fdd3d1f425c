package com.velrator.app.ui.library

import com.velrator.app.domain.model.Book
import com.velrator.app.domain.model.Track
import com.velrator.app.playback.CycleQueueResult

/**
 * Builds the queue for a cycle starting at the resolved track.
 */
internal suspend fun LibraryCycleHandler.buildQueueResult(
    cycleEntries: List<Pair<Book, Track>>,
    startTrack: Track,
): CycleQueueResult =
    playbackQueueBuilder.buildCycleQueue(cycleEntries, startTrack)
