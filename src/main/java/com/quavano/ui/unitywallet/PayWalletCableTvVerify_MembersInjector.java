/*
 * Fills the two injected fields of PayWalletCableTvVerify from Dagger providers. injectMembers
 * throws NullPointerException for a null activity, then calls get() once on each provider for each
 * injection. The static injectApi and injectGson each set a single field.
 */
package com.quavano.ui.unitywallet;

import com.google.gson.Gson;
import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayWalletCableTvVerify_MembersInjector implements MembersInjector<PayWalletCableTvVerify> {
  private final Provider<Api> apiProvider;
  private final Provider<Gson> gsonProvider;

  public PayWalletCableTvVerify_MembersInjector(Provider<Api> apiProvider, Provider<Gson> gsonProvider) {  
    // These asserts run only when assertions are enabled. Otherwise a null provider shows up as a
    // NullPointerException at the first get() in injectMembers.
    assert apiProvider != null;
    this.apiProvider = apiProvider;  
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<PayWalletCableTvVerify> create(Provider<Api> apiProvider, Provider<Gson> gsonProvider) {  
      return new PayWalletCableTvVerify_MembersInjector(apiProvider, gsonProvider);
  }

  @Override
  public void injectMembers(PayWalletCableTvVerify instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
    instance.gson = gsonProvider.get();
  }

  public static void injectApi(PayWalletCableTvVerify instance, Provider<Api> apiProvider) {  
    instance.api = apiProvider.get();
  }

  public static void injectGson(PayWalletCableTvVerify instance, Provider<Gson> gsonProvider) {  
    instance.gson = gsonProvider.get();
  }
}
