/*
 * Checks whether the playback client's queued ids include this track id.
 */
package com.velrator.app.ui.library

internal fun LibraryMusicHandler.isAlreadyQueued(trackId: String): Boolean {
    return playbackClient.queuedTrackIds().contains(trackId)
}
