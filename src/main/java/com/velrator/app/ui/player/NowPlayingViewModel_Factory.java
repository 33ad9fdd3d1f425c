/*
 * Creates NowPlayingViewModel instances for dependency injection from eight stored providers.
 * create or the constructor captures the providers. get() then resolves each one in
 * constructor-parameter order and passes the results to newInstance, which invokes the view
 * model's constructor. Resolution is deferred to get(), and nothing besides the providers is
 * stored, so repeated get() calls each produce a separate view model.
 */
package com.velrator.app.ui.player;

import com.velrator.app.data.local.CatalogRepository;
import com.velrator.app.data.local.TrackDownloadEnsurer;
import com.velrator.app.data.network.NetworkMonitor;
import com.velrator.app.playback.MusicDownloadNotifier;
import com.velrator.app.playback.MusicPlaybackQueue;
import com.velrator.app.playback.PlaybackClient;
import com.velrator.app.playback.PlaybackEvents;
import com.velrator.app.playback.PlaybackQueueBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NowPlayingViewModel_Factory implements Factory<NowPlayingViewModel> {
  /**
   * Each field holds a Provider rather than a value, so lookups happen per get() call and the
   * provider alone decides whether instances are reused.
   */
  private final Provider<PlaybackClient> playbackClientProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider;

  private final Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider;

  private final Provider<PlaybackEvents> playbackEventsProvider;

  private final Provider<MusicDownloadNotifier> musicDownloadNotifierProvider;

  private final Provider<MusicPlaybackQueue> musicPlaybackQueueProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  public NowPlayingViewModel_Factory(Provider<PlaybackClient> playbackClientProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider,
      Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider,
      Provider<PlaybackEvents> playbackEventsProvider,
      Provider<MusicDownloadNotifier> musicDownloadNotifierProvider,
      Provider<MusicPlaybackQueue> musicPlaybackQueueProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    // Only stores references, so no provider is consulted while the factory is being built.
    this.playbackClientProvider = playbackClientProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.playbackQueueBuilderProvider = playbackQueueBuilderProvider;
    this.trackDownloadEnsurerProvider = trackDownloadEnsurerProvider;
    this.playbackEventsProvider = playbackEventsProvider;
    this.musicDownloadNotifierProvider = musicDownloadNotifierProvider;
    this.musicPlaybackQueueProvider = musicPlaybackQueueProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public NowPlayingViewModel get() {
    // Arguments are evaluated left to right, from the playback client through the network monitor.
    // If any provider throws, the later providers are not called and no view model is created.
    return newInstance(playbackClientProvider.get(), catalogRepositoryProvider.get(), playbackQueueBuilderProvider.get(), trackDownloadEnsurerProvider.get(), playbackEventsProvider.get(), musicDownloadNotifierProvider.get(), musicPlaybackQueueProvider.get(), networkMonitorProvider.get());
  }

  /**
   * Equivalent to calling the constructor; every call returns a distinct factory wrapping the
   * given providers.
   */
  public static NowPlayingViewModel_Factory create(
      Provider<PlaybackClient> playbackClientProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider,
      Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider,
      Provider<PlaybackEvents> playbackEventsProvider,
      Provider<MusicDownloadNotifier> musicDownloadNotifierProvider,
      Provider<MusicPlaybackQueue> musicPlaybackQueueProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new NowPlayingViewModel_Factory(playbackClientProvider, catalogRepositoryProvider, playbackQueueBuilderProvider, trackDownloadEnsurerProvider, playbackEventsProvider, musicDownloadNotifierProvider, musicPlaybackQueueProvider, networkMonitorProvider);
  }

  /**
   * Lets a caller build the view model from dependencies it already has, bypassing the providers;
   * because get() delegates here, the parameter order must stay aligned with the view model's
   * constructor.
   */
  public static NowPlayingViewModel newInstance(PlaybackClient playbackClient,
      CatalogRepository catalogRepository, PlaybackQueueBuilder playbackQueueBuilder,
      TrackDownloadEnsurer trackDownloadEnsurer, PlaybackEvents playbackEvents,
      MusicDownloadNotifier musicDownloadNotifier, MusicPlaybackQueue musicPlaybackQueue,
      NetworkMonitor networkMonitor) {
    return new NowPlayingViewModel(playbackClient, catalogRepository, playbackQueueBuilder, trackDownloadEnsurer, playbackEvents, musicDownloadNotifier, musicPlaybackQueue, networkMonitor);
  }
}
