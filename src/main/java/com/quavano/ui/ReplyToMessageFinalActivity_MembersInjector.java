/*
 * Sets the pushApi field of a ReplyToMessageFinalActivity from a Provider of Push, either through
 * an injector instance or through the static injectPushApi.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Push;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReplyToMessageFinalActivity_MembersInjector implements MembersInjector<ReplyToMessageFinalActivity> {
  private final Provider<Push> pushApiProvider;

  public ReplyToMessageFinalActivity_MembersInjector(Provider<Push> pushApiProvider) {  
    assert pushApiProvider != null;
    this.pushApiProvider = pushApiProvider;
  }

  public static MembersInjector<ReplyToMessageFinalActivity> create(Provider<Push> pushApiProvider) {  
      return new ReplyToMessageFinalActivity_MembersInjector(pushApiProvider);
  }

  @Override
  public void injectMembers(ReplyToMessageFinalActivity instance) {  
    // A null target is rejected with an explicit exception; injectPushApi has no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the provider for a value on every call.
    instance.pushApi = pushApiProvider.get();
  }

  public static void injectPushApi(ReplyToMessageFinalActivity instance, Provider<Push> pushApiProvider) {
    instance.pushApi = pushApiProvider.get();
  }
}
