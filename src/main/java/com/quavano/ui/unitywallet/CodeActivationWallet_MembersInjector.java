/*
 * Dagger members injector that fills CodeActivationWallet.api from a Provider. It calls get() on
 * each injection, so the binding's scope decides whether instances are shared.
 */
package com.quavano.ui.unitywallet;

import com.quavano.ui.retrofit.Api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CodeActivationWallet_MembersInjector implements MembersInjector<CodeActivationWallet> {

  private final Provider<Api> apiProvider;

  public CodeActivationWallet_MembersInjector(Provider<Api> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<CodeActivationWallet> create(Provider<Api> apiProvider) {
    return new CodeActivationWallet_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(CodeActivationWallet instance) {
    // injectMembers fails fast on a null instance, while the static injectApi skips this check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  public static void injectApi(CodeActivationWallet instance, Provider<Api> apiProvider) {
    instance.api = apiProvider.get();
  }
}
