/*
 * Captures a track and the click callback, passing that track to the callback when invoked.
 */
package com.velrator.app.ui.library

internal class MusicTrackClickAction(
    private val onMusicTrackClick: (MusicListTrack) -> Unit,
    private val track: MusicListTrack,
) : () -> Unit {
    override fun invoke() {
        onMusicTrackClick(track)
    }
}
