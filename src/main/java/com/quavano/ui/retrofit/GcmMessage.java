/*
 * Builds a push message value. Device and app IDs are copied from EtzModel's static fields, the
 * type is fixed at "1", and the text and recipient phone come from the caller. The sender's name
 * and number are read from default shared preferences at construction.
 */
package com.quavano.ui.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavano.ui.model.EtzModel;

public class GcmMessage {
    private String did;
    private String appid;
    private String senderName;
    private String senderNumber;
    private String msgType;
    private String msg;
    private String phone;

    public GcmMessage(Context context, String msg, String phone) {
        this.did = EtzModel.d_id;
        this.appid = EtzModel.appID;
        this.msgType = "1";
        this.msg = msg;
        this.phone = phone;
        this.senderName = retrieveName(context);
        this.senderNumber = retrievePhone(context);
    }

    private static String retrievePhone(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing phonenumber key yields an empty string rather than null.
        return pref.contains("phonenumber") ? pref.getString("phonenumber", null) : "";
    }

    private static String retrieveName(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Falls back to N/A when no userName is stored.
        return pref.contains("userName") ? pref.getString("userName", "N/A") : "N/A";
    }
}
