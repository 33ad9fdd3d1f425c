/*
 * Captures a track and the delete callback, passing that track to the callback when invoked.
 */
package com.velrator.app.ui.library

internal class MusicTrackDeleteAction(
    private val onDeleteMusicTrack: (MusicListTrack) -> Unit,
    private val track: MusicListTrack,
) : () -> Unit {
    override fun invoke() {
        onDeleteMusicTrack(track)
    }
}
