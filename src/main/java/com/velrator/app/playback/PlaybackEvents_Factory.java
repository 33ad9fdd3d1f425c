/*
 * Produces a fresh PlaybackEvents on each get() call, behind a single factory instance that
 * create() hands out from a lazily initialised holder.
 */
package com.velrator.app.playback;

import dagger.internal.Factory;

public final class PlaybackEvents_Factory implements Factory<PlaybackEvents> {
  @Override
  public PlaybackEvents get() {
    return newInstance();
  }

  public static PlaybackEvents_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PlaybackEvents newInstance() {
    return new PlaybackEvents();
  }

  private static final class InstanceHolder {
    private static final PlaybackEvents_Factory INSTANCE = new PlaybackEvents_Factory();
  }
}
