/*
 * Sets the client and api fields of a LoginWallet from two providers. injectMembers rejects a null
 * target, then calls get on each provider, client first and api second. The static helpers each
 * set one field from the provider they are given and skip the null check.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class LoginWallet_MembersInjector implements MembersInjector<LoginWallet> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Api> apiProvider;

  public LoginWallet_MembersInjector(Provider<OkHttpClient> clientProvider, Provider<Api> apiProvider) {
    // Asserts only run when the JVM enables assertions, so otherwise a null provider is stored
    // here.
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<LoginWallet> create(Provider<OkHttpClient> clientProvider, Provider<Api> apiProvider) {
    return new LoginWallet_MembersInjector(clientProvider, apiProvider);
  }

  @Override
  public void injectMembers(LoginWallet instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.client = clientProvider.get();
    instance.api = apiProvider.get();
  }

  public static void injectClient(LoginWallet instance, Provider<OkHttpClient> clientProvider) {
    instance.client = clientProvider.get();
  }

  public static void injectApi(LoginWallet instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }
}
