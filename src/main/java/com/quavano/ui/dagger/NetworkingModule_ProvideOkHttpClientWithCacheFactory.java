/*
 * Dagger factory for the @HasCache OkHttpClient. Each get() pulls the plain client and the Cache
 * from their providers, then asks NetworkingModule for a copy of that client with the cache
 * attached.
 */
package com.quavano.ui.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkingModule_ProvideOkHttpClientWithCacheFactory
    implements Factory<OkHttpClient> {
  private final NetworkingModule module;
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<Cache> cacheProvider;

  public NetworkingModule_ProvideOkHttpClientWithCacheFactory(
      NetworkingModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Cache> cacheProvider) {
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  /**
   * Each get() builds a new derived client unless the component wraps this factory in DoubleCheck;
   * a null result throws a NullPointerException.
   */
  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideOkHttpClientWithCache(clientProvider.get(), cacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Used by a component to wire the factory; the three providers are stored and not called until
   * get().
   */
  public static Factory<OkHttpClient> create(
      NetworkingModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Cache> cacheProvider) {
    return new NetworkingModule_ProvideOkHttpClientWithCacheFactory(
        module, clientProvider, cacheProvider);
  }
}
