/*
 * Registers the device for push messages on the IntentService worker thread. It gets a
 * registration ID from GoogleCloudMessaging and wraps it in GcmRegParams. That is serialized to
 * JSON and sent as the json query of a GET to the push registration URL, which is first rewritten
 * by Util.gatewayUrl. The request is tried up to RETRY_ATTEMPTS times with a doubling pause
 * between tries. Only a reply whose responseCode is "0" leads to storeRegistrationId, which saves
 * the ID, the app version code and a success flag.
 */
package com.quavano.ui.retrofit;

import com.quavano.ui.util.Util;
import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GcmRegService extends IntentService {

    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int RETRY_ATTEMPTS = 5;
    private Object lock = new Object();
    /**
     * Doubled after each failed attempt, so across five failures the waits are 2000, 4000, 8000,
     * 16000 and 32000 ms.
     */
    private long coolDownTimeMs = 2000;

    public GcmRegService() {
        super("GcmRegService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Get GCM registration id
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String senderId = "YOUR_GCM_SENDER_ID";

        String regId = "";
        try {
            // register blocks the worker thread; if it throws, nothing is sent or stored and the
            // intent ends without a retry.
            regId = gcm.register(senderId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // HTML escaping is off so characters such as = and < stay literal in the JSON; Uri.encode
        // then percent-encodes the whole payload.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        GcmRegParams gcmReg = new GcmRegParams(this, regId, intent.getStringExtra("name"));
        String payload = gson.toJson(gcmReg);
        String url = "https://demo.gateway.example/Push/reg?json=" + Uri.encode(payload);
        Log.v("URL", url);

        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().get().url(Util.gatewayUrl(url)).build();

        for (int attempCount = 1; attempCount <= RETRY_ATTEMPTS; attempCount++) {
            try {
                Response response = httpClient.newCall(request).execute();
                // Turning a non-2xx status into an IOException sends it down the same
                // wait-and-retry path as network errors.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Request failed with error code: " + response.code());
                }
                String json = response.body().string();

                GcmRespParams res = gson.fromJson(json, GcmRespParams.class);
                // An empty body parses to null and is retried, like any code other than "0".
                if (res == null || !"0".equals(res.getResponseCode())) {
                    throw new IOException("GcmReg failed. Server response code: " + (res == null ? null : res.getResponseCode()));
                }
                storeRegistrationId(regId);
                break;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    synchronized (lock) {
                        // wait requires holding the lock's monitor. With a timeout it acts as a
                        // pause before the next attempt, and an interrupt is only logged.
                        lock.wait(coolDownTimeMs);
                    }
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
                coolDownTimeMs *= 2;
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getSharedPreferences("GCM SHARED", Context.MODE_PRIVATE);
        int appVersion = getAppVersion();
        prefs.edit().putString("GCM_REG_ID", regId).putInt(PROPERTY_APP_VERSION, appVersion).commit();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pref.edit().putString("GCM_REG_CHECK", "GCM_SUCCESS").commit();

    }

    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


}
