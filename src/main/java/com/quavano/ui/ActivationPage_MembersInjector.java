/*
 * Sets ActivationPage's api field from a Provider<Api>. injectMembers rejects a null target and
 * asks the provider for a value on every call. The static injectApi does the same without the null
 * check. The constructor's assert runs only when Java assertions are enabled.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivationPage_MembersInjector
    implements MembersInjector<ActivationPage> {
  private final Provider<Api> apiProvider;

  public ActivationPage_MembersInjector(Provider<Api> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<ActivationPage> create(Provider<Api> apiProvider) {
    return new ActivationPage_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(ActivationPage instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the field directly, which is why api in ActivationPage is package-private rather than
    // private.
    instance.api = apiProvider.get();
  }

  public static void injectApi(ActivationPage instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }
}
