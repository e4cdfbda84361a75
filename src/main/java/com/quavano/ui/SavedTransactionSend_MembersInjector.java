/*
 * Sets the api field of a SavedTransactionSend from a Provider, either through the MembersInjector
 * interface or through the static injectApi helper. injectMembers rejects a null target with a
 * NullPointerException, while injectApi has no such check. Each call asks the provider again, so
 * whether instances share one Api depends on that provider.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SavedTransactionSend_MembersInjector implements MembersInjector<SavedTransactionSend> {
  private final Provider<Api> apiProvider;

  public SavedTransactionSend_MembersInjector(Provider<Api> apiProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SavedTransactionSend> create(Provider<Api> apiProvider) {  
      return new SavedTransactionSend_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(SavedTransactionSend instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  public static void injectApi(SavedTransactionSend instance, Provider<Api> apiProvider) {  
    instance.api = apiProvider.get();
  }

}
