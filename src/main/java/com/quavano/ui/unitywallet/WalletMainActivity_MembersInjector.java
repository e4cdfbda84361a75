/*
 * Dagger members injector for WalletMainActivity: it holds providers for Api, Gson and
 * OkHttpClient and writes one get() result from each into the activity's api, gson and client
 * fields.
 */
package com.quavano.ui.unitywallet;

import com.google.gson.Gson;
import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class WalletMainActivity_MembersInjector implements MembersInjector<WalletMainActivity> {
  private final Provider<Api> apiProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> clientProvider;

  public WalletMainActivity_MembersInjector(
      Provider<Api> apiProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> clientProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider fails later,
    // at injection time.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<WalletMainActivity> create(
      Provider<Api> apiProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> clientProvider) {
    return new WalletMainActivity_MembersInjector(
        apiProvider, gsonProvider, clientProvider);
  }

  @Override
  public void injectMembers(WalletMainActivity instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in the order api, gson, client; they must be accessible from this package.
    instance.api = apiProvider.get();
    instance.gson = gsonProvider.get();
    instance.client = clientProvider.get();
  }
}
