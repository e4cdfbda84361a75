/*
 * Dagger factory for the OkHttpClient that ApiModule's Retrofit is built on. Every get() calls
 * NetworkingModule.provideOkHttpClient() anew and rejects a null result with a
 * NullPointerException.
 */
package com.quavano.ui.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkingModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkingModule module;

  public NetworkingModule_ProvideOkHttpClientFactory(NetworkingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(NetworkingModule module) {
    return new NetworkingModule_ProvideOkHttpClientFactory(module);
  }
}
