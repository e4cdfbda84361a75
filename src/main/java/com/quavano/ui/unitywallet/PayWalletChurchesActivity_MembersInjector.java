/*
 * Fills the api field of PayWalletChurchesActivity from a Provider of Api. create wraps the
 * provider in a new injector, and injectMembers runs the injection and rejects a null instance.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayWalletChurchesActivity_MembersInjector implements MembersInjector<PayWalletChurchesActivity> {
  private final Provider<Api> apiProvider;

  public PayWalletChurchesActivity_MembersInjector(Provider<Api> apiProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PayWalletChurchesActivity> create(Provider<Api> apiProvider) {  
      return new PayWalletChurchesActivity_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PayWalletChurchesActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  /**
   * Does the same assignment as injectMembers but has no null check, so a null instance fails when
   * the field is written.
   */
  public static void injectApi(PayWalletChurchesActivity instance, Provider<Api> apiProvider) {  
    instance.api = apiProvider.get();
  }
}
