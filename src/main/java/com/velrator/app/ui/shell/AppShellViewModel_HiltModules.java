/*
 * Registers AppShellViewModel with Hilt's view-model lookup in two halves: KeyModule, in the
 * activity-retained component, adds the class to a key set, and BindsModule, in the view-model
 * component, maps the same class key to the instance as a ViewModel.
 */
package com.velrator.app.ui.shell;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppShellViewModel_HiltModules {
  private AppShellViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppShellViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean only marks the entry; the class key is what counts.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppShellViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AppShellViewModel vm);
  }
}
