/*
 * Supplies MusicPlaybackQueue objects for Dagger; get() and newInstance() both construct a fresh
 * queue on every call, while create() always returns the same factory.
 */
package com.velrator.app.playback;

import dagger.internal.Factory;

public final class MusicPlaybackQueue_Factory implements Factory<MusicPlaybackQueue> {
  @Override
  public MusicPlaybackQueue get() {
    return newInstance();
  }

  public static MusicPlaybackQueue_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MusicPlaybackQueue newInstance() {
    return new MusicPlaybackQueue();
  }

  private static final class InstanceHolder {
    private static final MusicPlaybackQueue_Factory INSTANCE = new MusicPlaybackQueue_Factory();
  }
}
