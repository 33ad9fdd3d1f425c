package com.velrator.app.ui.library

internal suspend fun schedulePrefetch(handler: LibraryMusicHandler, fromIndex: Int) {
    // The finally block runs even if the prefetch throws or is cancelled.
    try {
        handler.prefetchMusicTrack(fromIndex)
    } finally {
        // Clear the pending target only if no other index was scheduled meanwhile.
        if (handler.prefetchTargetIndex == fromIndex) {
            handler.prefetchTargetIndex = -1
        }
    }
}
