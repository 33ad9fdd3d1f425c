/*
 * Builds BookDetailViewModel instances for dependency injection. The constructor, or the static
 * create, stores one Provider per view-model dependency. Each later get() asks every provider for
 * a value in the order of the view model's constructor parameters, then hands them to newInstance,
 * which calls that constructor. No dependency is resolved until get() runs. The factory holds no
 * state besides the nine providers, so one factory can serve any number of get() calls.
 */
package com.velrator.app.ui.player;

import com.velrator.app.data.local.CatalogRepository;
import com.velrator.app.data.local.LocalLibraryNotifier;
import com.velrator.app.data.local.TrackDownloadEnsurer;
import com.velrator.app.data.remote.DownloadRepository;
import com.velrator.app.data.remote.ProgressSyncRepository;
import com.velrator.app.data.remote.SessionRepository;
import com.velrator.app.playback.MusicPlaybackQueue;
import com.velrator.app.playback.PlaybackClient;
import com.velrator.app.playback.PlaybackQueueBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookDetailViewModel_Factory implements Factory<BookDetailViewModel> {
  /**
   * Providers are kept instead of resolved values, so each dependency is fetched only when a view
   * model is built; whether that yields a fresh or a shared object is decided by the provider, not
   * here.
   */
  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<DownloadRepository> downloadRepositoryProvider;

  private final Provider<ProgressSyncRepository> progressSyncRepositoryProvider;

  private final Provider<PlaybackClient> playbackClientProvider;

  private final Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider;

  private final Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider;

  private final Provider<LocalLibraryNotifier> localLibraryNotifierProvider;

  private final Provider<MusicPlaybackQueue> musicPlaybackQueueProvider;

  public BookDetailViewModel_Factory(Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<ProgressSyncRepository> progressSyncRepositoryProvider,
      Provider<PlaybackClient> playbackClientProvider,
      Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider,
      Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider,
      Provider<LocalLibraryNotifier> localLibraryNotifierProvider,
      Provider<MusicPlaybackQueue> musicPlaybackQueueProvider) {
    // Plain assignments with no provider call, so constructing the factory triggers no dependency
    // lookup and cannot fail because a dependency is not yet ready.
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.progressSyncRepositoryProvider = progressSyncRepositoryProvider;
    this.playbackClientProvider = playbackClientProvider;
    this.playbackQueueBuilderProvider = playbackQueueBuilderProvider;
    this.trackDownloadEnsurerProvider = trackDownloadEnsurerProvider;
    this.localLibraryNotifierProvider = localLibraryNotifierProvider;
    this.musicPlaybackQueueProvider = musicPlaybackQueueProvider;
  }

  @Override
  public BookDetailViewModel get() {
    // Each call builds a new view model. Java evaluates the nine arguments left to right, so the
    // catalog repository is resolved first and the music queue last, and an exception from any
    // provider stops the call before the constructor runs.
    return newInstance(catalogRepositoryProvider.get(), sessionRepositoryProvider.get(), downloadRepositoryProvider.get(), progressSyncRepositoryProvider.get(), playbackClientProvider.get(), playbackQueueBuilderProvider.get(), trackDownloadEnsurerProvider.get(), localLibraryNotifierProvider.get(), musicPlaybackQueueProvider.get());
  }

  /**
   * Static counterpart of the constructor that returns a new factory over the same providers, with
   * no caching or extra checks.
   */
  public static BookDetailViewModel_Factory create(
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<ProgressSyncRepository> progressSyncRepositoryProvider,
      Provider<PlaybackClient> playbackClientProvider,
      Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider,
      Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider,
      Provider<LocalLibraryNotifier> localLibraryNotifierProvider,
      Provider<MusicPlaybackQueue> musicPlaybackQueueProvider) {
    return new BookDetailViewModel_Factory(catalogRepositoryProvider, sessionRepositoryProvider, downloadRepositoryProvider, progressSyncRepositoryProvider, playbackClientProvider, playbackQueueBuilderProvider, trackDownloadEnsurerProvider, localLibraryNotifierProvider, musicPlaybackQueueProvider);
  }

  /**
   * Direct construction path for callers that already hold all nine dependencies; get() also goes
   * through here, so a change to the view model's constructor signature means updating this method
   * and the argument order in get() together.
   */
  public static BookDetailViewModel newInstance(CatalogRepository catalogRepository,
      SessionRepository sessionRepository, DownloadRepository downloadRepository,
      ProgressSyncRepository progressSyncRepository, PlaybackClient playbackClient,
      PlaybackQueueBuilder playbackQueueBuilder, TrackDownloadEnsurer trackDownloadEnsurer,
      LocalLibraryNotifier localLibraryNotifier, MusicPlaybackQueue musicPlaybackQueue) {
    return new BookDetailViewModel(catalogRepository, sessionRepository, downloadRepository, progressSyncRepository, playbackClient, playbackQueueBuilder, trackDownloadEnsurer, localLibraryNotifier, musicPlaybackQueue);
  }
}
