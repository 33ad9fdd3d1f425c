package com.velrator.app.ui.player

import androidx.lifecycle.ViewModel
import com.velrator.app.data.local.CatalogRepository
import com.velrator.app.data.local.TrackDownloadEnsurer
import com.velrator.app.data.network.NetworkMonitor
import com.velrator.app.playback.MusicDownloadNotifier
import com.velrator.app.playback.MusicPlaybackQueue
import com.velrator.app.playback.PlaybackClient
import com.velrator.app.playback.PlaybackEvents
import com.velrator.app.playback.PlaybackQueueBuilder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * View model behind the now-playing sheet's key. The sheet itself reads the shell's state and
 * acts through AppShellViewModel, so no member is used yet.
 */
@HiltViewModel
class NowPlayingViewModel @Inject constructor(
    playbackClient: PlaybackClient,
    catalogRepository: CatalogRepository,
    playbackQueueBuilder: PlaybackQueueBuilder,
    trackDownloadEnsurer: TrackDownloadEnsurer,
    playbackEvents: PlaybackEvents,
    musicDownloadNotifier: MusicDownloadNotifier,
    musicPlaybackQueue: MusicPlaybackQueue,
    networkMonitor: NetworkMonitor,
) : ViewModel()
