/*
 * Supplies PayWalletCableTvFinal with its Api. injectMembers rejects a null activity, then writes
 * the provider's current value into the activity's api field. The static injectApi makes the same
 * assignment without the null check.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayWalletCableTvFinal_MembersInjector
    implements MembersInjector<PayWalletCableTvFinal> {
  private final Provider<Api> apiProvider;

  public PayWalletCableTvFinal_MembersInjector(Provider<Api> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PayWalletCableTvFinal> create(Provider<Api> apiProvider) {
    return new PayWalletCableTvFinal_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PayWalletCableTvFinal instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  public static void injectApi(PayWalletCableTvFinal instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }
}
