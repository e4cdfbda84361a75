/*
 * Dagger module that turns the OkHttpClient and Gson from NetworkingModule into one singleton
 * Retrofit and creates the Api and Push interfaces from it. The base URL comes in through the
 * constructor, and both it and every outgoing request URL pass through Util.gatewayUrl.
 */
package com.quavano.ui.dagger;

import com.google.gson.Gson;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.Push;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.util.Util;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;

import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module(includes = NetworkingModule.class)
public class ApiModule {

    private final String baseUrl;

    public ApiModule(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * String replies are read as text before Gson sees them. The client also sends absolute URLs
     * (such as Push.SUPPORT_BASE_URL) through the gateway setting.
     */
    @Provides
    @Singleton
    Retrofit provideRetrofit(OkHttpClient client, Gson gson) {
        // newBuilder copies the injected client's settings, so the added interceptor belongs only
        // to Retrofit's client and not to other users of the injected one.
        OkHttpClient.Builder builder = client.newBuilder();
        // First in line, so the logger shows the URL actually requested.
        builder.interceptors().add(0, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String url = request.url().toString();
                String target = Util.gatewayUrl(url);
                // A request is rebuilt only when gatewayUrl returns a different URL; otherwise it
                // proceeds untouched.
                if (!target.equals(url)) {
                    request = request.newBuilder().url(target).build();
                }
                return chain.proceed(request);
            }
        });
        // GsonConverterFactory accepts every type, so it must stay last or StringConverterFactory
        // would never be consulted.
        return new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl(baseUrl))
                .client(builder.build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Api and Push are created from the same Retrofit, so both go through the same rewriting
     * client.
     */
    @Provides
    @Singleton
    Api provideApi(Retrofit retrofit) {
        return retrofit.create(Api.class);
    }

    @Provides
    @Singleton
    Push providePushApi(Retrofit retrofit) {
        return retrofit.create(Push.class);
    }
}
