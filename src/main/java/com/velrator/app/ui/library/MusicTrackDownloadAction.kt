/*
 * Captures a track and the download callback, passing that track to the callback when invoked.
 */
package com.velrator.app.ui.library

internal class MusicTrackDownloadAction(
    private val onDownloadMusicTrack: (MusicListTrack) -> Unit,
    private val track: MusicListTrack,
) : () -> Unit {
    override fun invoke() {
        onDownloadMusicTrack(track)
    }
}
