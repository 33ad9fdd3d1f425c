/*
 * Wires NowPlayingViewModel into Hilt. BindsModule, installed in the view-model component, binds
 * the injected instance into the ViewModel map under its class. KeyModule, installed in the
 * activity-retained component, contributes that class to the key set Hilt checks to know the view
 * model is injectable.
 */
package com.velrator.app.ui.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NowPlayingViewModel_HiltModules {
  private NowPlayingViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NowPlayingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NowPlayingViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Contributes a true entry under the view-model class to the key-set map; LazyClassKey keys it
     * by class name, so the class is not loaded just to build the map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(NowPlayingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
