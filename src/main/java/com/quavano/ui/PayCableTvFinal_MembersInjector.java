/*
 * Sets the Api field of a PayCableTvFinal screen from a provider. injectMembers throws
 * NullPointerException for a null screen, while the static injectApi sets the field without that
 * check.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayCableTvFinal_MembersInjector implements MembersInjector<PayCableTvFinal> {
  private final Provider<Api> apiProvider;

  public PayCableTvFinal_MembersInjector(Provider<Api> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PayCableTvFinal> create(Provider<Api> apiProvider) {
    return new PayCableTvFinal_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PayCableTvFinal instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on each injection.
    instance.api = apiProvider.get();
  }

  public static void injectApi(PayCableTvFinal instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }
}
