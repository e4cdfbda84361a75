/*
 * Sets the Api and Gson fields of a PayCableTvVerify screen from two providers. The constructor
 * asserts that both providers are non-null, which is checked only when assertions are enabled.
 * injectMembers throws NullPointerException for a null screen and then sets api before gson. The
 * static injectApi and injectGson each set one field on its own.
 */
package com.quavano.ui;

import com.google.gson.Gson;
import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayCableTvVerify_MembersInjector implements MembersInjector<PayCableTvVerify> {
  private final Provider<Api> apiProvider;

  private final Provider<Gson> gsonProvider;

  public PayCableTvVerify_MembersInjector(Provider<Api> apiProvider, Provider<Gson> gsonProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<PayCableTvVerify> create(
      Provider<Api> apiProvider, Provider<Gson> gsonProvider) {
    return new PayCableTvVerify_MembersInjector(apiProvider, gsonProvider);
  }

  @Override
  public void injectMembers(PayCableTvVerify instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
    // gson must be set before a verification reply arrives, because the success callback parses
    // with it.
    instance.gson = gsonProvider.get();
  }

  public static void injectApi(PayCableTvVerify instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectGson(PayCableTvVerify instance, Provider<Gson> gsonProvider) {
    instance.gson = gsonProvider.get();
  }
}
