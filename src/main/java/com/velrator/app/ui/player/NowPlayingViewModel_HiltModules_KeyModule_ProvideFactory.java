/*
 * Exposes KeyModule's boolean key-set entry as a Factory, sharing one stateless instance through a
 * lazily initialised holder class.
 */
package com.velrator.app.ui.player;

import dagger.internal.Factory;

public final class NowPlayingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NowPlayingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NowPlayingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialised on the first create() call, and JVM class initialisation makes that
   * thread-safe.
   */
  private static final class InstanceHolder {
    private static final NowPlayingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NowPlayingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
