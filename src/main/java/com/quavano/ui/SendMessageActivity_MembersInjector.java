/*
 * Dagger member injector for SendMessageActivity. It holds a Push provider, and injectMembers()
 * takes one value from that provider and writes it into the activity.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Push;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SendMessageActivity_MembersInjector implements MembersInjector<SendMessageActivity> {
  private final Provider<Push> pushApiProvider;

  public SendMessageActivity_MembersInjector(Provider<Push> pushApiProvider) {
    // The assert runs only when Java assertions are enabled; otherwise a null provider is stored
    // and fails at injectMembers().
    assert pushApiProvider != null;
    this.pushApiProvider = pushApiProvider;
  }

  public static MembersInjector<SendMessageActivity> create(Provider<Push> pushApiProvider) {
    return new SendMessageActivity_MembersInjector(pushApiProvider);
  }

  @Override
  public void injectMembers(SendMessageActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The value is written straight into the field, so pushApi must be visible to this package.
    instance.pushApi = pushApiProvider.get();
  }
}
