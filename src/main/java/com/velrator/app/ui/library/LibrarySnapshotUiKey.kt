/*
 * Data-class equality compares only these six copied fields. Two snapshots that differ in other
 * fields therefore produce equal keys.
 */
package com.velrator.app.ui.library

import com.velrator.app.domain.model.ContentType
import com.velrator.app.playback.PlaybackSnapshot

/**
 * The subset of [PlaybackSnapshot] fields the Library screen keys its UI on.
 */
internal data class LibrarySnapshotUiKey(
    val trackId: String?,
    val isPlaying: Boolean,
    val contentType: ContentType?,
    val trackTitle: String?,
    val artist: String?,
    val albumTitle: String?,
) {
    companion object {
        /**
         * Copies each field one to one and transforms none of them.
         */
        fun from(snapshot: PlaybackSnapshot) =
            LibrarySnapshotUiKey(
                trackId = snapshot.trackId,
                isPlaying = snapshot.isPlaying,
                contentType = snapshot.contentType,
                trackTitle = snapshot.trackTitle,
                artist = snapshot.artist,
                albumTitle = snapshot.albumTitle,
            )
    }
}
