/*
 * Creates AuthViewModel objects for Dagger from a SessionRepository and an AuthRepository. Both
 * providers are kept as fields and resolved only when get() runs, session first and then auth,
 * following Java's left-to-right argument order; the results go to newInstance(), which calls the
 * constructor.
 */
package com.velrator.app.ui.auth;

import com.velrator.app.data.remote.AuthRepository;
import com.velrator.app.data.remote.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public AuthViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public AuthViewModel get() {
    return newInstance(sessionRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new AuthViewModel_Factory(sessionRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Parameter order matches the AuthViewModel constructor: session repository first, auth
   * repository second.
   */
  public static AuthViewModel newInstance(SessionRepository sessionRepository,
      AuthRepository authRepository) {
    return new AuthViewModel(sessionRepository, authRepository);
  }
}
