package com.velrator.app.ui.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NowPlayingViewModel_HiltModules {
  private NowPlayingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds NowPlayingViewModel to the ViewModel map under a lazy class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NowPlayingViewModel.class)
    public abstract ViewModel binds(NowPlayingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks the same key as present. The value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(NowPlayingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
