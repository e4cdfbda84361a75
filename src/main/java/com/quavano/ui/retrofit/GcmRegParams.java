/*
 * Holds the push registration request that GcmRegService serializes with Gson. Device and app IDs
 * come from EtzModel and the registration ID is passed in as api. The name comes from the caller,
 * the phone from default preferences, and the serial from the Unity singleton's getImei.
 */
package com.quavano.ui.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavano.ui.app.Unity;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.util.Util;

public class GcmRegParams {
    private String did;
    private String appid;
    private String api;
    private String name;
    private String phone;
    private String serial;

    public GcmRegParams(Context ctx, String api, String name) {
        this.did = EtzModel.d_id;
        this.appid = EtzModel.appID;
        this.api = api;
        this.name = name;
        this.phone = retrievePhone(ctx);
        this.serial = Unity.getInstance().getImei();
    }

    private static String retrieveImei(Context ctx) {
        return Util.getImei(ctx);
    }

    private static String retrievePhone(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // No stored phonenumber gives an empty string.
        return pref.contains("phonenumber") ? pref.getString("phonenumber", null) : "";
    }
}
