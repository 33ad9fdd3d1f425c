/*
 * Builds AppShellViewModel instances for Dagger: the factory holds two providers, and each get
 * call pulls a PlaybackClient and a MusicDownloadNotifier from them and hands both to newInstance,
 * which calls the constructor.
 */
package com.velrator.app.ui.shell;

import com.velrator.app.playback.MusicDownloadNotifier;
import com.velrator.app.playback.PlaybackClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppShellViewModel_Factory implements Factory<AppShellViewModel> {
  private final Provider<PlaybackClient> playbackClientProvider;

  private final Provider<MusicDownloadNotifier> musicDownloadNotifierProvider;

  public AppShellViewModel_Factory(Provider<PlaybackClient> playbackClientProvider,
      Provider<MusicDownloadNotifier> musicDownloadNotifierProvider) {
    this.playbackClientProvider = playbackClientProvider;
    this.musicDownloadNotifierProvider = musicDownloadNotifierProvider;
  }

  @Override
  public AppShellViewModel get() {
    // The providers are queried only here, at request time, so construction of the factory never
    // triggers creation of either dependency.
    return newInstance(playbackClientProvider.get(), musicDownloadNotifierProvider.get());
  }

  public static AppShellViewModel_Factory create(Provider<PlaybackClient> playbackClientProvider,
      Provider<MusicDownloadNotifier> musicDownloadNotifierProvider) {
    return new AppShellViewModel_Factory(playbackClientProvider, musicDownloadNotifierProvider);
  }

  /**
   * Skips the providers, for callers that already hold both dependencies.
   */
  public static AppShellViewModel newInstance(PlaybackClient playbackClient,
      MusicDownloadNotifier musicDownloadNotifier) {
    return new AppShellViewModel(playbackClient, musicDownloadNotifier);
  }
}
