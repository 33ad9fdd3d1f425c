/*
 * Registers AuthViewModel with Hilt's ViewModel lookup through two Dagger modules. BindsModule,
 * installed in ViewModelComponent, adds the view model to a ViewModel map keyed by its class;
 * KeyModule, installed in ActivityRetainedComponent, adds the same class key to a key set.
 */
package com.velrator.app.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the class key matters in this entry; the true value is a marker.
      return true;
    }
  }
}
