/*
 * Appends one prefetched queue item to the playback client's queue as a single-element list.
 */
package com.velrator.app.ui.library

import com.velrator.app.playback.QueuePlayItem

internal class AppendPrefetchedQueueItemAction(
    private val handler: LibraryMusicHandler,
    private val queueItem: QueuePlayItem,
) {
    suspend operator fun invoke() {
        handler.playbackClient.appendQueueItems(listOf(queueItem))
    }
}
