/*
 * Assembles a LibraryViewModel for Dagger from fourteen dependencies spanning local catalog and
 * download data, remote sync and session repositories, network state and the playback package. The
 * factory holds one Provider per dependency, set once in the constructor; get() asks every
 * provider for a value and passes the fourteen results to newInstance(), which calls the
 * LibraryViewModel constructor. create() is the static entry for building the factory, and
 * newInstance() serves callers that already hold all fourteen objects.
 */
package com.velrator.app.ui.library;

import com.velrator.app.data.local.CatalogRepository;
import com.velrator.app.data.local.LocalLibraryNotifier;
import com.velrator.app.data.local.TrackDownloadEnsurer;
import com.velrator.app.data.network.NetworkMonitor;
import com.velrator.app.data.remote.CatalogSyncRepository;
import com.velrator.app.data.remote.DownloadRepository;
import com.velrator.app.data.remote.ProfileSyncRepository;
import com.velrator.app.data.remote.ProgressSyncRepository;
import com.velrator.app.data.remote.SessionRepository;
import com.velrator.app.playback.MusicDownloadNotifier;
import com.velrator.app.playback.MusicPlaybackQueue;
import com.velrator.app.playback.PlaybackClient;
import com.velrator.app.playback.PlaybackEvents;
import com.velrator.app.playback.PlaybackQueueBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory so the graph can call get() whenever a LibraryViewModel is needed;
 * the class keeps no instance state beyond the providers.
 */
public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  /**
   * Each provider field is final and read only in get(); whether a provider returns a shared or
   * new object depends on how its type is bound elsewhere, not on this class.
   */
  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<CatalogSyncRepository> catalogSyncRepositoryProvider;

  private final Provider<DownloadRepository> downloadRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<ProgressSyncRepository> progressSyncRepositoryProvider;

  private final Provider<ProfileSyncRepository> profileSyncRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  /**
   * From here down, every provider except trackDownloadEnsurerProvider and
   * localLibraryNotifierProvider supplies a type from the playback package.
   */
  private final Provider<PlaybackClient> playbackClientProvider;

  private final Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider;

  private final Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider;

  private final Provider<MusicDownloadNotifier> musicDownloadNotifierProvider;

  private final Provider<LocalLibraryNotifier> localLibraryNotifierProvider;

  private final Provider<PlaybackEvents> playbackEventsProvider;

  /**
   * Last of the fourteen providers; adding a dependency means a new field here, a constructor
   * parameter, an assignment, and a matching argument in get(), create() and newInstance().
   */
  private final Provider<MusicPlaybackQueue> musicPlaybackQueueProvider;

  /**
   * Stores the providers without calling any of them, so building the factory triggers no
   * dependency creation; resolution is deferred until get().
   */
  public LibraryViewModel_Factory(Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<CatalogSyncRepository> catalogSyncRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ProgressSyncRepository> progressSyncRepositoryProvider,
      Provider<ProfileSyncRepository> profileSyncRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<PlaybackClient> playbackClientProvider,
      Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider,
      Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider,
      Provider<MusicDownloadNotifier> musicDownloadNotifierProvider,
      Provider<LocalLibraryNotifier> localLibraryNotifierProvider,
      Provider<PlaybackEvents> playbackEventsProvider,
      Provider<MusicPlaybackQueue> musicPlaybackQueueProvider) {
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.catalogSyncRepositoryProvider = catalogSyncRepositoryProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.progressSyncRepositoryProvider = progressSyncRepositoryProvider;
    this.profileSyncRepositoryProvider = profileSyncRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.playbackClientProvider = playbackClientProvider;
    this.playbackQueueBuilderProvider = playbackQueueBuilderProvider;
    this.trackDownloadEnsurerProvider = trackDownloadEnsurerProvider;
    this.musicDownloadNotifierProvider = musicDownloadNotifierProvider;
    this.localLibraryNotifierProvider = localLibraryNotifierProvider;
    this.playbackEventsProvider = playbackEventsProvider;
    this.musicPlaybackQueueProvider = musicPlaybackQueueProvider;
  }

  @Override
  public LibraryViewModel get() {
    // Arguments are evaluated left to right, so the catalog repository is requested first and the
    // playback queue last. Each call builds a new LibraryViewModel; two get() calls make 28
    // provider requests and yield two distinct view models.
    return newInstance(catalogRepositoryProvider.get(), catalogSyncRepositoryProvider.get(), downloadRepositoryProvider.get(), sessionRepositoryProvider.get(), progressSyncRepositoryProvider.get(), profileSyncRepositoryProvider.get(), networkMonitorProvider.get(), playbackClientProvider.get(), playbackQueueBuilderProvider.get(), trackDownloadEnsurerProvider.get(), musicDownloadNotifierProvider.get(), localLibraryNotifierProvider.get(), playbackEventsProvider.get(), musicPlaybackQueueProvider.get());
  }

  /**
   * Mirrors the constructor's parameter order one for one; it adds no caching, so each call
   * returns a separate factory.
   */
  public static LibraryViewModel_Factory create(
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<CatalogSyncRepository> catalogSyncRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ProgressSyncRepository> progressSyncRepositoryProvider,
      Provider<ProfileSyncRepository> profileSyncRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<PlaybackClient> playbackClientProvider,
      Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider,
      Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider,
      Provider<MusicDownloadNotifier> musicDownloadNotifierProvider,
      Provider<LocalLibraryNotifier> localLibraryNotifierProvider,
      Provider<PlaybackEvents> playbackEventsProvider,
      Provider<MusicPlaybackQueue> musicPlaybackQueueProvider) {
    return new LibraryViewModel_Factory(catalogRepositoryProvider, catalogSyncRepositoryProvider, downloadRepositoryProvider, sessionRepositoryProvider, progressSyncRepositoryProvider, profileSyncRepositoryProvider, networkMonitorProvider, playbackClientProvider, playbackQueueBuilderProvider, trackDownloadEnsurerProvider, musicDownloadNotifierProvider, localLibraryNotifierProvider, playbackEventsProvider, musicPlaybackQueueProvider);
  }

  /**
   * The argument order must track the LibraryViewModel constructor's parameter list, which this
   * method passes through unchanged.
   */
  public static LibraryViewModel newInstance(CatalogRepository catalogRepository,
      CatalogSyncRepository catalogSyncRepository, DownloadRepository downloadRepository,
      SessionRepository sessionRepository, ProgressSyncRepository progressSyncRepository,
      ProfileSyncRepository profileSyncRepository, NetworkMonitor networkMonitor,
      PlaybackClient playbackClient, PlaybackQueueBuilder playbackQueueBuilder,
      TrackDownloadEnsurer trackDownloadEnsurer, MusicDownloadNotifier musicDownloadNotifier,
      LocalLibraryNotifier localLibraryNotifier, PlaybackEvents playbackEvents,
      MusicPlaybackQueue musicPlaybackQueue) {
    // Each call constructs a new view model; nothing is cached.
    return new LibraryViewModel(catalogRepository, catalogSyncRepository, downloadRepository, sessionRepository, progressSyncRepository, profileSyncRepository, networkMonitor, playbackClient, playbackQueueBuilder, trackDownloadEnsurer, musicDownloadNotifier, localLibraryNotifier, playbackEvents, musicPlaybackQueue);
  }
}
