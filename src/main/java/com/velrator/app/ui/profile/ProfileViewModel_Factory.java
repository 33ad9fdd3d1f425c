/*
 * Produces ProfileViewModel instances for dependency injection. The factory is built with nine
 * providers, one per view-model dependency. Each get() pulls a value from every provider in the
 * view model's constructor order and forwards them to newInstance, which calls the constructor.
 * Dependencies are looked up only inside get(), never at factory construction, and the providers
 * are the only state kept.
 */
package com.velrator.app.ui.profile;

import com.velrator.app.data.local.CatalogRepository;
import com.velrator.app.data.local.LocalLibraryNotifier;
import com.velrator.app.data.network.NetworkMonitor;
import com.velrator.app.data.remote.AuthRepository;
import com.velrator.app.data.remote.AvatarRepository;
import com.velrator.app.data.remote.ProfileSyncRepository;
import com.velrator.app.data.remote.ProgressSyncRepository;
import com.velrator.app.data.remote.SessionRepository;
import com.velrator.app.playback.PlaybackClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  /**
   * Keeping providers rather than resolved objects defers every lookup to get(); any sharing or
   * scoping of the returned objects is left to each provider.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<AvatarRepository> avatarRepositoryProvider;

  private final Provider<ProgressSyncRepository> progressSyncRepositoryProvider;

  private final Provider<ProfileSyncRepository> profileSyncRepositoryProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<PlaybackClient> playbackClientProvider;

  private final Provider<LocalLibraryNotifier> localLibraryNotifierProvider;

  public ProfileViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<AvatarRepository> avatarRepositoryProvider,
      Provider<ProgressSyncRepository> progressSyncRepositoryProvider,
      Provider<ProfileSyncRepository> profileSyncRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<PlaybackClient> playbackClientProvider,
      Provider<LocalLibraryNotifier> localLibraryNotifierProvider) {
    // Bare assignments; the session, auth, avatar and other providers are not invoked here, so
    // building the factory does not depend on them being resolvable yet.
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.avatarRepositoryProvider = avatarRepositoryProvider;
    this.progressSyncRepositoryProvider = progressSyncRepositoryProvider;
    this.profileSyncRepositoryProvider = profileSyncRepositoryProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.playbackClientProvider = playbackClientProvider;
    this.localLibraryNotifierProvider = localLibraryNotifierProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Builds one new view model per call. The provider calls run left to right, starting with the
    // session repository and ending with the local library notifier; an exception from any of them
    // aborts the call before the constructor is reached.
    return newInstance(sessionRepositoryProvider.get(), authRepositoryProvider.get(), avatarRepositoryProvider.get(), progressSyncRepositoryProvider.get(), profileSyncRepositoryProvider.get(), catalogRepositoryProvider.get(), networkMonitorProvider.get(), playbackClientProvider.get(), localLibraryNotifierProvider.get());
  }

  /**
   * Static alternative to the constructor that wraps the same nine providers in a new factory
   * without validation or caching.
   */
  public static ProfileViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<AvatarRepository> avatarRepositoryProvider,
      Provider<ProgressSyncRepository> progressSyncRepositoryProvider,
      Provider<ProfileSyncRepository> profileSyncRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<PlaybackClient> playbackClientProvider,
      Provider<LocalLibraryNotifier> localLibraryNotifierProvider) {
    return new ProfileViewModel_Factory(sessionRepositoryProvider, authRepositoryProvider, avatarRepositoryProvider, progressSyncRepositoryProvider, profileSyncRepositoryProvider, catalogRepositoryProvider, networkMonitorProvider, playbackClientProvider, localLibraryNotifierProvider);
  }

  /**
   * Constructs the view model from already resolved dependencies; get() relies on it too, so any
   * change to the constructor's parameters must be reflected here and in the argument order used
   * by get().
   */
  public static ProfileViewModel newInstance(SessionRepository sessionRepository,
      AuthRepository authRepository, AvatarRepository avatarRepository,
      ProgressSyncRepository progressSyncRepository,
      ProfileSyncRepository profileSyncRepository, CatalogRepository catalogRepository,
      NetworkMonitor networkMonitor, PlaybackClient playbackClient,
      LocalLibraryNotifier localLibraryNotifier) {
    return new ProfileViewModel(sessionRepository, authRepository, avatarRepository, progressSyncRepository, profileSyncRepository, catalogRepository, networkMonitor, playbackClient, localLibraryNotifier);
  }
}
