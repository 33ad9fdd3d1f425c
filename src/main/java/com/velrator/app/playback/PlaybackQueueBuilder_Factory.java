/*
 * Builds PlaybackQueueBuilder objects for Dagger around a TrackDownloadEnsurer from the local data
 * package. create() wraps the provider, get() resolves it and passes the result to newInstance(),
 * and newInstance() runs the constructor.
 */
package com.velrator.app.playback;

import com.velrator.app.data.local.TrackDownloadEnsurer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackQueueBuilder_Factory implements Factory<PlaybackQueueBuilder> {
  private final Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider;

  public PlaybackQueueBuilder_Factory(
      Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider) {
    this.trackDownloadEnsurerProvider = trackDownloadEnsurerProvider;
  }

  @Override
  public PlaybackQueueBuilder get() {
    return newInstance(trackDownloadEnsurerProvider.get());
  }

  public static PlaybackQueueBuilder_Factory create(
      Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider) {
    return new PlaybackQueueBuilder_Factory(trackDownloadEnsurerProvider);
  }

  /**
   * Usable directly when a TrackDownloadEnsurer is already at hand, skipping the provider.
   */
  public static PlaybackQueueBuilder newInstance(TrackDownloadEnsurer trackDownloadEnsurer) {
    return new PlaybackQueueBuilder(trackDownloadEnsurer);
  }
}
