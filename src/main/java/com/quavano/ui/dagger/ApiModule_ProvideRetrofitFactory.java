/*
 * Dagger factory for the Retrofit. get() draws an OkHttpClient and then a Gson from their
 * providers and hands both to ApiModule.provideRetrofit. No instance is kept here, so each get()
 * builds through the module again.
 */
package com.quavano.ui.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
    private final ApiModule module;
    private final Provider<OkHttpClient> clientProvider;
    private final Provider<Gson> gsonProvider;

    public ApiModule_ProvideRetrofitFactory(
            ApiModule module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
        // These asserts are checked only when Java assertions are enabled; otherwise a null
        // argument is stored and surfaces as a NullPointerException at get().
        assert module != null;
        this.module = module;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public Retrofit get() {
        return Preconditions.checkNotNull(
                module.provideRetrofit(clientProvider.get(), gsonProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Retrofit> create(
            ApiModule module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
        return new ApiModule_ProvideRetrofitFactory(module, clientProvider, gsonProvider);
    }
}
