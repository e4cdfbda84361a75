/*
 * Sets the activity's api field from a Provider; onCreate runs this injection before its first
 * request.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayWalletAirtimeDataActivity_MembersInjector implements MembersInjector<PayWalletAirtimeDataActivity> {
  private final Provider<Api> apiProvider;

  public PayWalletAirtimeDataActivity_MembersInjector(Provider<Api> apiProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PayWalletAirtimeDataActivity> create(Provider<Api> apiProvider) {  
      return new PayWalletAirtimeDataActivity_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PayWalletAirtimeDataActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get once per injection; whether each call yields a shared instance depends on the
    // provider.
    instance.api = apiProvider.get();
  }

  public static void injectApi(PayWalletAirtimeDataActivity instance, Provider<Api> apiProvider) {  
    instance.api = apiProvider.get();
  }
}
