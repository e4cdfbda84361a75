/*
 * Dagger factory that produces the Api by pulling a Retrofit from its provider and passing it to
 * ApiModule.provideApi. It caches nothing itself, so each get() calls the module again.
 */
package com.quavano.ui.dagger;

import com.quavano.ui.retrofit.Api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideApiFactory implements Factory<Api> {
    private final ApiModule module;
    private final Provider<Retrofit> retrofitProvider;

    public ApiModule_ProvideApiFactory(
            ApiModule module, Provider<Retrofit> retrofitProvider) {
        assert module != null;
        this.module = module;
        assert retrofitProvider != null;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public Api get() {
        // A null from the module becomes a NullPointerException carrying this message, instead of
        // a null being injected.
        return Preconditions.checkNotNull(
                module.provideApi(retrofitProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Api> create(
            ApiModule module, Provider<Retrofit> retrofitProvider) {
        return new ApiModule_ProvideApiFactory(module, retrofitProvider);
    }
}
