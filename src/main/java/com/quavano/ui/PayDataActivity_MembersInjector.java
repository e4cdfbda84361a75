/*
 * Sets a PayDataActivity's api field from a Provider, calling get() on each injection so the
 * Provider alone decides whether Api instances are shared.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayDataActivity_MembersInjector implements MembersInjector<PayDataActivity> {
  private final Provider<Api> apiProvider;

  public PayDataActivity_MembersInjector(Provider<Api> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PayDataActivity> create(Provider<Api> apiProvider) {
    return new PayDataActivity_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PayDataActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  /**
   * Does the same assignment as injectMembers, but without its null check on the activity.
   */
  public static void injectApi(PayDataActivity instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }
}
