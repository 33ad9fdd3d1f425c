package com.velrator.app.ui.shell;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppShellViewModel_HiltModules {
  private AppShellViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key matters; true just records the class in the map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AppShellViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Uses the same key as KeyModule so both maps name this view model.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AppShellViewModel.class)
    public abstract ViewModel binds(AppShellViewModel vm);
  }
}
