/*
 * Retrofit interface for the payment gateway, with one GET that sends a phone id and a serialized
 * message as query parameters.
 */
package com.velsalin.masterpass.qreader.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Api {
    String LIVE_URL = "https://www.payments.example/MobileGate/";
    String DEMO_URL = "https://demo.payments.example/MobileGate/";
    String STAGING_URL = "https://www.payments.example/MG136//";
    /**
     * Chooses which of the three gateway roots requests use.
     */
    String BASE_URL = LIVE_URL;

    /**
     * With encoded=true, Retrofit inserts msg exactly as given, without percent-encoding it.
     */
    @GET("JsonReceiver?msgtype=jwt-json")
    Call<JsonResponse> masterpassTransfer(@Query("id") String phone,
                                  @Query(value = "msg", encoded = true) String payload);
}
