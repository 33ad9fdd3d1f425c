/*
 * Renders one music track row for a lazy-list index. It checks whether the track is the current
 * playback track by comparing track ids, and it gets the track's download progress from the shared
 * download state. Each callback is wrapped together with the track, so the row's actions already
 * carry the track they act on.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.velrator.app.playback.MusicDownloadState

internal class LibraryMusicRowItemContent(
    private val items: List<MusicListTrack>,
    private val musicPlayback: MusicPlaybackUi,
    private val musicDownload: MusicDownloadState,
    private val onMusicTrackClick: (MusicListTrack) -> Unit,
    private val onDownloadMusicTrack: (MusicListTrack) -> Unit,
    private val onDeleteMusicTrack: (MusicListTrack) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        itemIndex: Int,
    ) {
        val track = items[itemIndex]
        val isCurrent = musicPlayback.trackId == track.trackId
        val trackDownloadProgress = musicDownload.progressForTrack(track.trackId)
        // The row counts as downloading only when progressForTrack returns a value. That same
        // value, or null, is passed on as the progress.
        val isDownloading = trackDownloadProgress != null
        // Each action is remembered with its callback and the track as keys, so it is recreated
        // only when one of those changes.
        val clickTrack = remember(onMusicTrackClick, track) { MusicTrackClickAction(onMusicTrackClick, track) }
        val downloadTrack = remember(onDownloadMusicTrack, track) { MusicTrackDownloadAction(onDownloadMusicTrack, track) }
        val deleteTrack = remember(onDeleteMusicTrack, track) { MusicTrackDeleteAction(onDeleteMusicTrack, track) }
        MusicTrackRow(
            track = track,
            isCurrent = isCurrent,
            isDownloading = isDownloading,
            downloadProgress = trackDownloadProgress,
            onClick = clickTrack,
            onDownload = downloadTrack,
            onDeleteDownload = deleteTrack,
        )
    }
}
