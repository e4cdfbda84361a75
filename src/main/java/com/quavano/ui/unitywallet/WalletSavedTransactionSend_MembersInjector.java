/*
 * Fills the api field of a WalletSavedTransactionSend from a Provider of Api, either through
 * injectMembers or through the static injectApi helper. The provider is kept for the injector's
 * lifetime and asked for a value on each injection.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WalletSavedTransactionSend_MembersInjector
    implements MembersInjector<WalletSavedTransactionSend> {
  private final Provider<Api> apiProvider;

  public WalletSavedTransactionSend_MembersInjector(Provider<Api> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<WalletSavedTransactionSend> create(Provider<Api> apiProvider) {
    return new WalletSavedTransactionSend_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(WalletSavedTransactionSend instance) {
    // A null instance fails with a NullPointerException before the provider is consulted;
    // injectApi makes no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  public static void injectApi(
      WalletSavedTransactionSend instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }
}
