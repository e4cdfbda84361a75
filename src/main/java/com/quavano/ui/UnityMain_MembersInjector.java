/*
 * Fills the api and client fields of a UnityMain from two providers. injectMembers sets both
 * fields in one call and rejects a null target, while the static injectApi and injectClient each
 * set one field without a null check; create builds the same object as the constructor.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class UnityMain_MembersInjector implements MembersInjector<UnityMain> {
  private final Provider<Api> apiProvider;

  private final Provider<OkHttpClient> clientProvider;

  public UnityMain_MembersInjector(Provider<Api> apiProvider,
      Provider<OkHttpClient> clientProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<UnityMain> create(Provider<Api> apiProvider,
      Provider<OkHttpClient> clientProvider) {
    return new UnityMain_MembersInjector(apiProvider, clientProvider);
  }

  @Override
  public void injectMembers(UnityMain instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks its provider again, so which instance arrives depends on how that
    // provider is scoped.
    instance.api = apiProvider.get();
    instance.client = clientProvider.get();
  }

  public static void injectApi(UnityMain instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectClient(UnityMain instance, Provider<OkHttpClient> clientProvider) {
    instance.client = clientProvider.get();
  }
}
