package com.quavano.ui.dagger;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.retrofit.JsonResponseAdapterFactory;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@Module
public class NetworkingModule {


    /**
     * @return a Gson instance for configuring Retrofit
     */
    @Provides
    @Singleton
    Gson provideGson() {
        // Retrofit parses every response through this Gson, so the adapter factory registered here
        // applies to all API responses.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new JsonResponseAdapterFactory())
                .create();
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        // NONE level keeps request and response bodies and headers out of the log for every call
        // made through this client.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.NONE);


        // Each timeout is 1 minute and they apply separately: connecting, writing the request and
        // reading the response can each take up to 60 seconds.
        return new OkHttpClient.Builder()
                .addInterceptor(logger)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
    }


    /**
     * Needs an Application binding. DaggerApiComponent never wires this method, so it is not
     * reachable through that component.
     */
    @Provides
    @Singleton
    Cache provideCache(Application app) {
        // Define the location and maximum size of the Cache in bytes
        File cacheDirectory = app.getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes, which is 10 MiB.
        int size = 10 * 1024 * 1024;

        return new Cache(cacheDirectory, size);
    }
    /**
     * newBuilder shares the connection pool and interceptors with the plain client, so the cached
     * variant keeps the same logging and timeouts.
     */
    @Provides
    @Singleton
    @HasCache
    OkHttpClient provideOkHttpClientWithCache(OkHttpClient client, Cache cache) {
        // Create a new Client with its Cache, so the 'client' passed as parameter
        // don't have any.
        return client.newBuilder().cache(cache).build();
    }


}
