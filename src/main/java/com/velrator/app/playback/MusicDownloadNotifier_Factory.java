/*
 * Supplies new MusicDownloadNotifier objects through Dagger's Factory interface, using one shared
 * factory instance held in a lazily loaded nested class.
 */
package com.velrator.app.playback;

import dagger.internal.Factory;

public final class MusicDownloadNotifier_Factory implements Factory<MusicDownloadNotifier> {
  @Override
  public MusicDownloadNotifier get() {
    return newInstance();
  }

  public static MusicDownloadNotifier_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MusicDownloadNotifier newInstance() {
    return new MusicDownloadNotifier();
  }

  /**
   * The JVM loads this holder, and so builds INSTANCE, only when create() first reads it.
   */
  private static final class InstanceHolder {
    private static final MusicDownloadNotifier_Factory INSTANCE = new MusicDownloadNotifier_Factory();
  }
}
