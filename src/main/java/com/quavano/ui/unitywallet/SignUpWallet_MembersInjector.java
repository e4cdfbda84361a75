/*
 * Dagger members injector that fills SignUpWallet's api and client fields from two providers.
 * create, or the constructor, stores the providers. injectMembers rejects a null target and sets
 * both fields, while injectApi and injectClient each set one field from a provider passed in
 * directly.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class SignUpWallet_MembersInjector implements MembersInjector<SignUpWallet> {
  private final Provider<Api> apiProvider;
  private final Provider<OkHttpClient> clientProvider;

  public SignUpWallet_MembersInjector(
      Provider<Api> apiProvider, Provider<OkHttpClient> clientProvider) {
    // assert is checked only when assertions are enabled; otherwise a null provider is stored and
    // fails later at get().
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<SignUpWallet> create(
      Provider<Api> apiProvider, Provider<OkHttpClient> clientProvider) {
    return new SignUpWallet_MembersInjector(apiProvider, clientProvider);
  }

  @Override
  public void injectMembers(SignUpWallet instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
    instance.client = clientProvider.get();
  }

  public static void injectApi(SignUpWallet instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectClient(SignUpWallet instance, Provider<OkHttpClient> clientProvider) {
    instance.client = clientProvider.get();
  }
}
