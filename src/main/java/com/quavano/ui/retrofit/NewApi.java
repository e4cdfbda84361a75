/*
 * Declares the Retrofit calls to the mobile gateway. Each method is a GET whose query parameters
 * carry a JSON or encrypted message string, and its declared return type decides which converter
 * reads the reply.
 */
package com.quavano.ui.retrofit;

import com.quavano.ui.retrofit.fave.SavedFave;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.respnse.SignupResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewApi {
    String LIVE_URL = "https://www.gateway.example/MobileGate/";
    String DEMO_URL = "https://demo.gateway.example/MobileGate/";
    String STAGING_URL = "https://www.gateway.example/MG136//";


    /**
     * Switching hosts means assigning one of the three constants above to BASE_URL; every relative
     * path below resolves against it.
     */
    String BASE_URL = LIVE_URL;

    //    message received param
    @GET("MessageReceiver")
    Call<String> messageReceiver(@Query(value = "json", encoded = true) String msg);


    //    faves

    @GET("SMSReceiver?")
    Call<String> createFave(@Query("json") String msg);

    /**
     * Create, edit, delete and savedFaves all hit the same SMSReceiver path. Only the token inside
     * the json payload tells them apart, and savedFaves parses its reply as a list of SavedFave.
     */
    @GET("SMSReceiver?")
    Call<String> editFave(@Query("json") String msg);

    @GET("SMSReceiver?")
    Call<String> deleteFave(@Query("json") String msg);

    @GET("SMSReceiver?")
    Call<List<SavedFave>> savedFaves(@Query("json") String msg);

    //    json receiver
    @GET("JsonReceiver?msgtype=json")
    Call<SignupResponse> signup(@Query("id") String phone, @Query(value = "msg", encoded = true) String msg);

     /**
      * Same path as signup, but with msgtype=jwt-json. Here and in messageReceiver, encoded = true
      * sends the value as given, so a value that is already percent-encoded, such as a
      * toUrlRsaPayload result, is not encoded a second time.
      */
     @GET("JsonReceiver?msgtype=jwt-json")
    Call<JsonResponse> jsonReceiver(@Query("id") String phone, @Query(value = "msg", encoded = true) String msg);

}
