/*
 * Checks whether the given track id is among the playback client's queued ids.
 */
package com.velrator.app.ui.library

internal class AppendPrefetchedAlreadyQueuedCheck(
    private val handler: LibraryMusicHandler,
    private val trackId: String,
) {
    suspend operator fun invoke(): Boolean {
        return trackId in handler.playbackClient.queuedTrackIds()
    }
}
