/*
 * Dagger members injector that fills PayChurchesActivity's api field from a Provider of Api.
 * injectMembers rejects a null activity, while the static injectApi assigns the field without that
 * check.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayChurchesActivity_MembersInjector implements MembersInjector<PayChurchesActivity> {
  private final Provider<Api> apiProvider;

  public PayChurchesActivity_MembersInjector(Provider<Api> apiProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PayChurchesActivity> create(Provider<Api> apiProvider) {  
    return new PayChurchesActivity_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PayChurchesActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on each injection, so the binding's scope decides whether activities
    // share one Api instance.
    instance.api = apiProvider.get();
  }

  public static void injectApi(PayChurchesActivity instance, Provider<Api> apiProvider) {  
    instance.api = apiProvider.get();
  }
}
