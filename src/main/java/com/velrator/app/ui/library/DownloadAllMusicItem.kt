/*
 * Draws the download-all button as a lazy list item, passing on the track list, current download
 * state and download-all callback unchanged.
 */
package com.velrator.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velrator.app.playback.MusicDownloadState

internal class DownloadAllMusicItem(
    private val musicTrackList: List<MusicListTrack>,
    private val musicDownload: MusicDownloadState,
    private val onDownloadAllMusic: () -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The arguments are positional, so their order must follow MusicDownloadAllButton's
        // parameter order.
        MusicDownloadAllButton(
            musicTrackList,
            musicDownload,
            onDownloadAllMusic,
        )
    }
}
