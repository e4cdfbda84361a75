/*
 * Dagger members injector that fills PayElectricity's api field from an Api provider, getting a
 * value from the provider on each injection.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayElectricity_MembersInjector implements MembersInjector<PayElectricity> {
  private final Provider<Api> apiProvider;

  public PayElectricity_MembersInjector(Provider<Api> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PayElectricity> create(Provider<Api> apiProvider) {
    return new PayElectricity_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PayElectricity instance) {
    // A null activity is rejected before any field access.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  /**
   * Static variant that sets the same field without the null check.
   */
  public static void injectApi(PayElectricity instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }
}
