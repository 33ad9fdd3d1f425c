/*
 * Builds PlaybackClient objects for Dagger from two providers, one for an Android Context and one
 * for a PlaybackMediaFactory. The providers are stored at construction and only queried inside
 * get(), so each get() call asks both for values and passes them to a new client.
 */
package com.velrator.app.playback;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackClient_Factory implements Factory<PlaybackClient> {
  private final Provider<Context> contextProvider;

  private final Provider<PlaybackMediaFactory> playbackMediaFactoryProvider;

  public PlaybackClient_Factory(Provider<Context> contextProvider,
      Provider<PlaybackMediaFactory> playbackMediaFactoryProvider) {
    this.contextProvider = contextProvider;
    this.playbackMediaFactoryProvider = playbackMediaFactoryProvider;
  }

  @Override
  public PlaybackClient get() {
    return newInstance(contextProvider.get(), playbackMediaFactoryProvider.get());
  }

  public static PlaybackClient_Factory create(Provider<Context> contextProvider,
      Provider<PlaybackMediaFactory> playbackMediaFactoryProvider) {
    return new PlaybackClient_Factory(contextProvider, playbackMediaFactoryProvider);
  }

  /**
   * Static path for callers that already hold both dependencies; no provider is involved.
   */
  public static PlaybackClient newInstance(Context context,
      PlaybackMediaFactory playbackMediaFactory) {
    return new PlaybackClient(context, playbackMediaFactory);
  }
}
