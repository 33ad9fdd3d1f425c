/*
 * HiltViewModelFactory first checks getViewModelKeys to see whether a requested class belongs
 * here. It then takes a ViewModelCImpl from getViewModelComponentBuilder and calls the provider
 * stored for that class, which builds a new view model wired to this component's providers.
 * PlaybackService draws from the same providers through injectPlaybackService, so screens and the
 * service see the same PlaybackEvents. The shared objects live as long as VelratorApplication
 * keeps this component.
 */
package com.velrator.app;

import android.content.Context;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import com.velrator.app.data.local.CatalogRepository;
import com.velrator.app.data.local.LocalLibraryNotifier;
import com.velrator.app.data.local.TrackDownloadEnsurer;
import com.velrator.app.data.network.NetworkMonitor;
import com.velrator.app.data.remote.AuthRepository;
import com.velrator.app.data.remote.AvatarRepository;
import com.velrator.app.data.remote.CatalogSyncRepository;
import com.velrator.app.data.remote.DownloadRepository;
import com.velrator.app.data.remote.ProfileSyncRepository;
import com.velrator.app.data.remote.ProgressSyncRepository;
import com.velrator.app.data.remote.SessionRepository;
import com.velrator.app.playback.MusicDownloadNotifier;
import com.velrator.app.playback.MusicDownloadNotifier_Factory;
import com.velrator.app.playback.MusicPlaybackQueue;
import com.velrator.app.playback.MusicPlaybackQueue_Factory;
import com.velrator.app.playback.PlaybackClient;
import com.velrator.app.playback.PlaybackClient_Factory;
import com.velrator.app.playback.PlaybackEvents;
import com.velrator.app.playback.PlaybackEvents_Factory;
import com.velrator.app.playback.PlaybackMediaFactory;
import com.velrator.app.playback.PlaybackMediaFactory_Factory;
import com.velrator.app.playback.PlaybackQueueBuilder;
import com.velrator.app.playback.PlaybackQueueBuilder_Factory;
import com.velrator.app.playback.PlaybackService;
import com.velrator.app.playback.PlaybackService_GeneratedInjector;
import com.velrator.app.playback.PlaybackService_MembersInjector;
import com.velrator.app.ui.auth.AuthViewModel;
import com.velrator.app.ui.auth.AuthViewModel_Factory;
import com.velrator.app.ui.auth.AuthViewModel_HiltModules;
import com.velrator.app.ui.library.LibraryViewModel;
import com.velrator.app.ui.library.LibraryViewModel_Factory;
import com.velrator.app.ui.library.LibraryViewModel_HiltModules;
import com.velrator.app.ui.player.BookDetailViewModel;
import com.velrator.app.ui.player.BookDetailViewModel_Factory;
import com.velrator.app.ui.player.BookDetailViewModel_HiltModules;
import com.velrator.app.ui.player.NowPlayingViewModel;
import com.velrator.app.ui.player.NowPlayingViewModel_Factory;
import com.velrator.app.ui.player.NowPlayingViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velrator.app.ui.profile.ProfileViewModel;
import com.velrator.app.ui.profile.ProfileViewModel_Factory;
import com.velrator.app.ui.profile.ProfileViewModel_HiltModules;
import com.velrator.app.ui.shell.AppShellViewModel;
import com.velrator.app.ui.shell.AppShellViewModel_Factory;
import com.velrator.app.ui.shell.AppShellViewModel_HiltModules;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.inject.Provider;

/**
 * Written by hand where Dagger's generated singleton component would stand (no annotation
 * processor runs). It creates each singleton once, builds the view models through their
 * factories for hiltViewModel(), and fills PlaybackService's injected field.
 */
public final class VelratorComponent
    implements GeneratedComponent, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        PlaybackService_GeneratedInjector {
  /**
   * One provider per shared type, and each except contextProvider is wrapped in DoubleCheck. The
   * first get() builds the object, and later calls, from any thread, return that same instance.
   */
  private final Provider<Context> contextProvider;
  private final Provider<CatalogRepository> catalogRepositoryProvider;
  private final Provider<LocalLibraryNotifier> localLibraryNotifierProvider;
  private final Provider<NetworkMonitor> networkMonitorProvider;
  private final Provider<SessionRepository> sessionRepositoryProvider;
  private final Provider<AuthRepository> authRepositoryProvider;
  private final Provider<CatalogSyncRepository> catalogSyncRepositoryProvider;
  private final Provider<DownloadRepository> downloadRepositoryProvider;
  private final Provider<ProgressSyncRepository> progressSyncRepositoryProvider;
  private final Provider<ProfileSyncRepository> profileSyncRepositoryProvider;
  private final Provider<AvatarRepository> avatarRepositoryProvider;
  private final Provider<TrackDownloadEnsurer> trackDownloadEnsurerProvider;
  private final Provider<PlaybackMediaFactory> playbackMediaFactoryProvider;
  private final Provider<PlaybackClient> playbackClientProvider;
  private final Provider<PlaybackQueueBuilder> playbackQueueBuilderProvider;
  private final Provider<PlaybackEvents> playbackEventsProvider;
  private final Provider<MusicDownloadNotifier> musicDownloadNotifierProvider;
  private final Provider<MusicPlaybackQueue> musicPlaybackQueueProvider;

  /**
   * The context passed in is the Application itself (see VelratorApplication), so objects that
   * keep it hold no activity.
   */
  public VelratorComponent(Context applicationContext) {
    // Not wrapped, since it only returns the context it closes over.
    this.contextProvider = () -> applicationContext;
    // Each provider is assigned after every provider its lambda reads, as Java requires for final
    // fields used inside this constructor. Nothing is constructed until the first get().
    this.catalogRepositoryProvider =
        DoubleCheck.provider(() -> new CatalogRepository(contextProvider.get()));
    this.localLibraryNotifierProvider = DoubleCheck.provider(LocalLibraryNotifier::new);
    this.networkMonitorProvider =
        DoubleCheck.provider(() -> new NetworkMonitor(contextProvider.get()));
    this.sessionRepositoryProvider =
        DoubleCheck.provider(() -> new SessionRepository(contextProvider.get()));
    // Every repository that calls sessionRepositoryProvider.get() receives the same
    // SessionRepository, so a session saved by AuthRepository is the one the others read.
    this.authRepositoryProvider = DoubleCheck.provider(
        () -> new AuthRepository(contextProvider.get(), sessionRepositoryProvider.get()));
    this.catalogSyncRepositoryProvider = DoubleCheck.provider(
        () -> new CatalogSyncRepository(contextProvider.get(), catalogRepositoryProvider.get(),
            sessionRepositoryProvider.get()));
    this.downloadRepositoryProvider =
        DoubleCheck.provider(() -> new DownloadRepository(contextProvider.get()));
    this.progressSyncRepositoryProvider = DoubleCheck.provider(
        () -> new ProgressSyncRepository(contextProvider.get(), catalogRepositoryProvider.get(),
            sessionRepositoryProvider.get()));
    this.profileSyncRepositoryProvider = DoubleCheck.provider(
        () -> new ProfileSyncRepository(contextProvider.get(), sessionRepositoryProvider.get()));
    this.avatarRepositoryProvider = DoubleCheck.provider(
        () -> new AvatarRepository(contextProvider.get(), sessionRepositoryProvider.get()));
    // The ensurer shares the CatalogRepository the view models read, so a path it records shows up
    // in their next query.
    this.trackDownloadEnsurerProvider = DoubleCheck.provider(
        () -> new TrackDownloadEnsurer(catalogRepositoryProvider.get(),
            downloadRepositoryProvider.get(), sessionRepositoryProvider.get()));
    // The Factory.create calls receive the provider objects now rather than instances, so
    // contextProvider and playbackMediaFactoryProvider must already be assigned. DoubleCheck then
    // keeps the first object each factory makes.
    this.playbackMediaFactoryProvider =
        DoubleCheck.provider(PlaybackMediaFactory_Factory.create(contextProvider));
    // PlaybackClient is built with the one shared PlaybackMediaFactory.
    this.playbackClientProvider = DoubleCheck.provider(
        PlaybackClient_Factory.create(contextProvider, playbackMediaFactoryProvider));
    // The queue builder uses the one shared TrackDownloadEnsurer.
    this.playbackQueueBuilderProvider =
        DoubleCheck.provider(PlaybackQueueBuilder_Factory.create(trackDownloadEnsurerProvider));
    this.playbackEventsProvider = DoubleCheck.provider(PlaybackEvents_Factory.create());
    this.musicDownloadNotifierProvider =
        DoubleCheck.provider(MusicDownloadNotifier_Factory.create());
    // These three take no dependencies but are still single shared instances.
    this.musicPlaybackQueueProvider = DoubleCheck.provider(MusicPlaybackQueue_Factory.create());
  }

  @Override
  public void injectPlaybackService(PlaybackService playbackService) {
    // A members injector is made on each call and fills the service's field from
    // playbackEventsProvider. The service therefore holds the same PlaybackEvents instance as the
    // view models.
    PlaybackService_MembersInjector.create(playbackEventsProvider).injectMembers(playbackService);
  }

  @Override
  public Map<Class<?>, Boolean> getViewModelKeys() {
    // Built fresh on every call. A class reaches this component only if it is a key here, so a
    // view model added to getHiltViewModelMap also needs an entry in this map.
    Map<Class<?>, Boolean> keys = new HashMap<>();
    keys.put(AuthViewModel.class, AuthViewModel_HiltModules.KeyModule.provide());
    keys.put(LibraryViewModel.class, LibraryViewModel_HiltModules.KeyModule.provide());
    keys.put(BookDetailViewModel.class, BookDetailViewModel_HiltModules.KeyModule.provide());
    keys.put(NowPlayingViewModel.class,
        NowPlayingViewModel_HiltModules_KeyModule_ProvideFactory.provide());
    keys.put(ProfileViewModel.class, ProfileViewModel_HiltModules.KeyModule.provide());
    keys.put(AppShellViewModel.class, AppShellViewModel_HiltModules.KeyModule.provide());
    return keys;
  }

  @Override
  public ViewModelComponentBuilder getViewModelComponentBuilder() {
    // A new builder each time, so every view model creation gets its own ViewModelCImpl.
    return new ViewModelCBuilder();
  }

  private final class ViewModelCBuilder implements ViewModelComponentBuilder {
    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
      return this;
    }

    @Override
    public ViewModelComponent build() {
      // The inner class reads the outer component's provider fields, so every ViewModelCImpl hands
      // out the same singletons.
      return new ViewModelCImpl();
    }
  }

  /** One per hiltViewModel() creation, as Hilt's ViewModelComponent is. */
  private final class ViewModelCImpl
      implements ViewModelComponent, GeneratedComponent,
          HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      Map<Class<?>, Provider<ViewModel>> map = new HashMap<>();
      // Every argument is one of the component's provider fields, so view models receive the
      // shared instances and never their own copies.
      map.put(AuthViewModel.class, AuthViewModel_Factory.create(
          sessionRepositoryProvider, authRepositoryProvider)::get);
      map.put(LibraryViewModel.class, LibraryViewModel_Factory.create(catalogRepositoryProvider,
          catalogSyncRepositoryProvider, downloadRepositoryProvider, sessionRepositoryProvider,
          progressSyncRepositoryProvider, profileSyncRepositoryProvider, networkMonitorProvider,
          playbackClientProvider, playbackQueueBuilderProvider, trackDownloadEnsurerProvider,
          musicDownloadNotifierProvider, localLibraryNotifierProvider, playbackEventsProvider,
          musicPlaybackQueueProvider)::get);
      map.put(BookDetailViewModel.class, BookDetailViewModel_Factory.create(
          catalogRepositoryProvider, sessionRepositoryProvider, downloadRepositoryProvider,
          progressSyncRepositoryProvider, playbackClientProvider, playbackQueueBuilderProvider,
          trackDownloadEnsurerProvider, localLibraryNotifierProvider,
          musicPlaybackQueueProvider)::get);
      map.put(NowPlayingViewModel.class, NowPlayingViewModel_Factory.create(
          playbackClientProvider, catalogRepositoryProvider, playbackQueueBuilderProvider,
          trackDownloadEnsurerProvider, playbackEventsProvider, musicDownloadNotifierProvider,
          musicPlaybackQueueProvider, networkMonitorProvider)::get);
      map.put(ProfileViewModel.class, ProfileViewModel_Factory.create(sessionRepositoryProvider,
          authRepositoryProvider, avatarRepositoryProvider, progressSyncRepositoryProvider,
          profileSyncRepositoryProvider, catalogRepositoryProvider, networkMonitorProvider,
          playbackClientProvider, localLibraryNotifierProvider)::get);
      map.put(AppShellViewModel.class, AppShellViewModel_Factory.create(
          playbackClientProvider, musicDownloadNotifierProvider)::get);
      return map;
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.emptyMap();
    }
  }
}
