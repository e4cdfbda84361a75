/*
 * Fills the api field of a SavedTransaction from a Provider, through injectMembers or the static
 * injectApi. Only injectMembers checks for a null target and throws NullPointerException. The
 * constructor's assert checks the provider only when assertions are enabled, and each injection
 * calls get afresh.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SavedTransaction_MembersInjector implements MembersInjector<SavedTransaction> {
  private final Provider<Api> apiProvider;

  public SavedTransaction_MembersInjector(Provider<Api> apiProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SavedTransaction> create(Provider<Api> apiProvider) {  
      return new SavedTransaction_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(SavedTransaction instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  public static void injectApi(SavedTransaction instance, Provider<Api> apiProvider) {  
    instance.api = apiProvider.get();
  }

}
