/*
 * Dagger factory that produces the Push service. On each get() call it asks the Retrofit provider
 * for its instance and passes that to ApiModule.providePushApi.
 */
package com.quavano.ui.dagger;

import com.quavano.ui.retrofit.Push;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvidePushApiFactory implements Factory<Push> {
    private final ApiModule module;
    private final Provider<Retrofit> retrofitProvider;

    public ApiModule_ProvidePushApiFactory(
            ApiModule module, Provider<Retrofit> retrofitProvider) {
        assert module != null;
        this.module = module;
        assert retrofitProvider != null;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public Push get() {
        // If providePushApi returns null, this throws a NullPointerException with the message
        // below instead of handing null to an injected field.
        return Preconditions.checkNotNull(
                module.providePushApi(retrofitProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point the component uses to wire this factory; no work happens until get() is
     * called.
     */
    public static Factory<Push> create(
            ApiModule module, Provider<Retrofit> retrofitProvider) {
        return new ApiModule_ProvidePushApiFactory(module, retrofitProvider);
    }
}
