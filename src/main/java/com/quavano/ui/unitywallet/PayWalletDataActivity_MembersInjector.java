/*
 * Fills the api field of PayWalletDataActivity from a Provider of Api. create builds the injector,
 * and injectMembers rejects a null instance before assigning the field.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayWalletDataActivity_MembersInjector implements MembersInjector<PayWalletDataActivity> {
  private final Provider<Api> apiProvider;

  public PayWalletDataActivity_MembersInjector(Provider<Api> apiProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PayWalletDataActivity> create(Provider<Api> apiProvider) {  
      return new PayWalletDataActivity_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PayWalletDataActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  /**
   * Performs the same field assignment without the null check, so a null instance fails when the
   * field is written.
   */
  public static void injectApi(PayWalletDataActivity instance, Provider<Api> apiProvider) {  
    instance.api = apiProvider.get();
  }
}
