/*
 * Puts tracks whose id matches trackId first, in their original order, and shuffles the rest. If
 * nothing matches, the whole list is shuffled.
 */
package com.velrator.app.domain.music

object MusicShuffleQueue {
    /**
     * The started track first, then every other track in a shuffled order.
     */
    fun order(tracks: List<MusicLibraryTrack>, trackId: String): List<MusicLibraryTrack> {
        val (started, rest) = tracks.partition { it.track.id == trackId }
        return started + rest.shuffled()
    }
}
