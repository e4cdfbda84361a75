/*
 * Fills the api field of an AddAccount from a Provider. create builds the injector, injectMembers
 * rejects a null target, and the static injectApi does the same assignment without that check.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddAccount_MembersInjector implements MembersInjector<AddAccount> {
  private final Provider<Api> apiProvider;

  public AddAccount_MembersInjector(Provider<Api> apiProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<AddAccount> create(Provider<Api> apiProvider) {  
    return new AddAccount_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(AddAccount instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get, so the Provider controls whether instances share one Api.
    instance.api = apiProvider.get();
  }

  public static void injectApi(AddAccount instance, Provider<Api> apiProvider) {  
    instance.api = apiProvider.get();
  }
}
