/*
 * Declares the Retrofit calls to the push service. Registration, sending and user lookup pass a
 * json query against BASE_URL, while support messages are posted as a JSON body to a separate
 * host.
 */
package com.quavano.ui.retrofit;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Push {
    String BASE_URL = "https://www.gateway.example/Push/";
    String SUPPORT_BASE_URL = "https://demo.gateway.example/pushportal/web/ext/sendSupport";

    @GET("reg")
    Call<String> register(@Query(value = "json") String msg);

    @GET("send")
    Call<String> sendMsg(@Query(value = "json") String msg);

    @Headers("Content-Type: application/json")
    @POST(SUPPORT_BASE_URL)
    Call<String> sendSupport(@Body String msg);

    @GET("getUserDetails")
    Call<String> getUserDetails(@Query(value = "json") String msg);
}
