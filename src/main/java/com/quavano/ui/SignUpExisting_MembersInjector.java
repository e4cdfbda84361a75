/*
 * Dagger member injector for SignUpExisting. create() wraps the two providers, and each
 * injectMembers() call asks both providers for a value and assigns the results to the instance.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Fills the api and client fields of a SignUpExisting instance from the providers.
 */
public final class SignUpExisting_MembersInjector implements MembersInjector<SignUpExisting> {
  private final Provider<Api> apiProvider;

  private final Provider<OkHttpClient> clientProvider;

  public SignUpExisting_MembersInjector(Provider<Api> apiProvider,
      Provider<OkHttpClient> clientProvider) {
    // Both asserts take effect only with Java assertions enabled; otherwise a null provider is
    // stored and fails later inside injectMembers().
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<SignUpExisting> create(Provider<Api> apiProvider,
      Provider<OkHttpClient> clientProvider) {
    return new SignUpExisting_MembersInjector(apiProvider, clientProvider);
  }

  @Override
  public void injectMembers(SignUpExisting instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, so they must be reachable from this package. Each
    // injection calls get() again, and whether instances are shared depends on the providers'
    // scoping.
    instance.api = apiProvider.get();
    instance.client = clientProvider.get();
  }
}
