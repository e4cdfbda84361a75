/*
 * Declares the Retrofit GET endpoints of the mobile gateway, each relative to BASE_URL, which is
 * set to LIVE_URL out of the four base addresses. Query values flagged encoded are sent exactly as
 * given, so callers must pass text that is already URL-encoded. The plain json parameters are
 * encoded by Retrofit.
 */
package com.quavano.ui.retrofit;

import com.quavano.ui.retrofit.fave.SavedFave;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.respnse.SignupResponse;
import com.quavano.ui.retrofit.walletfave.WalletSavedFave;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Api {
    String DEMO_URL = "https://demo.gateway.example/MobileGate/";
    String LIVE_URL = "https://www.gateway.example/MobileGate/";
    String STAGING_URL = "https://www.gateway.example/MG136//";
    String STAGED_URL = "https://www.gateway.example/MG136/";
    String BASE_URL = LIVE_URL;


    /**
     * Same path and query as signup; only the type the body is converted into differs.
     */
    @GET("JsonReceiver?msgtype=json")
    Call<JsonResponse> jsonReceiver(@Query("id") String id, @Query(value = "msg", encoded = true) String msg);

    @GET("JsonReceiver?msgtype=json")
    Call<SignupResponse> signup(@Query("id") String id, @Query(value = "msg", encoded = true) String msg);

    @GET("MessageReceiver")
    Call<String> messageReceiver(@Query(value = "json", encoded = true) String payload);

    /**
     * Five methods share this path and differ only in the payload passed and the reply type
     * expected.
     */
    @GET("SMSReceiver?")
    Call<List<WalletSavedFave>> walletSavedFaves(@Query("json") String payload);
    
    @GET("SMSReceiver?")
    Call<List<SavedFave>> savedFaves(@Query("json") String payload);

    @GET("SMSReceiver?")
    Call<String> editFave(@Query("json") String payload);
    
    @GET("SMSReceiver?")
    Call<String> deleteFave(@Query("json") String payload);
    
    @GET("SMSReceiver?")
    Call<String> createFave(@Query("json") String payload);
}
