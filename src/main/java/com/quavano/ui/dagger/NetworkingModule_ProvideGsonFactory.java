/*
 * Dagger factory that returns NetworkingModule.provideGson() on each get() and turns a null result
 * into a NullPointerException with the message below; create() is a static shortcut to the
 * constructor.
 */
package com.quavano.ui.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkingModule_ProvideGsonFactory implements Factory<Gson> {
  private final NetworkingModule module;

  public NetworkingModule_ProvideGsonFactory(NetworkingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(NetworkingModule module) {
    return new NetworkingModule_ProvideGsonFactory(module);
  }
}
