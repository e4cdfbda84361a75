/*
 * Fills the api field of a WalletSavedTransaction from a Provider of Api, through injectMembers or
 * the static injectApi helper. The provider is held for the injector's lifetime and queried on
 * every injection.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WalletSavedTransaction_MembersInjector
    implements MembersInjector<WalletSavedTransaction> {
  private final Provider<Api> apiProvider;

  public WalletSavedTransaction_MembersInjector(Provider<Api> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<WalletSavedTransaction> create(Provider<Api> apiProvider) {
    return new WalletSavedTransaction_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(WalletSavedTransaction instance) {
    // A null instance is rejected before the provider is asked for a value; injectApi skips this
    // check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  public static void injectApi(WalletSavedTransaction instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }
}
