/*
 * Creates PlaybackMediaFactory objects for Dagger, each built from the Context its stored provider
 * returns when get() runs.
 */
package com.velrator.app.playback;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackMediaFactory_Factory implements Factory<PlaybackMediaFactory> {
  private final Provider<Context> contextProvider;

  public PlaybackMediaFactory_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlaybackMediaFactory get() {
    // The Context is fetched at call time, not when this factory is built, so two get() calls make
    // two provider requests and two objects.
    return newInstance(contextProvider.get());
  }

  public static PlaybackMediaFactory_Factory create(Provider<Context> contextProvider) {
    return new PlaybackMediaFactory_Factory(contextProvider);
  }

  public static PlaybackMediaFactory newInstance(Context context) {
    return new PlaybackMediaFactory(context);
  }
}
