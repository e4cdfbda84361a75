/*
 * Static helpers: string values read from and written to the default shared preferences, phone
 * numbers in 234 form, a URL override that runUrl applies before its blocking GET, input
 * validators, keyboard hiding and dp-to-pixel conversion.
 */
package com.quavano.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quavano.ui.app.Unity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers shared by the screens. Every value is kept in the default shared preferences,
 * which some classes also read directly.
 */
public class Util {

    private static final String KEY_HAS_IMEI = "has imei";

    /**
     * Built by the first runUrl call and reused by all later calls.
     */
    private static OkHttpClient client;

    public static String retriveStringData(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives "" rather than null, so callers can trim or test isEmpty without a
        // null check.
        return pref.getString(key, "");
    }

    public static void SaveStringData(Context context, String key, String value) {
        // apply() writes to disk in the background; a read straight after still sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void removeStringData(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * Turns a local number (0803...) into its 234 form. Numbers already in that form, with or
     * without a '+', come back as 234..., and "" stays "".
     */
    public static String internationalizeNumber(String number) {
        if (number == null) {
            return "";
        }
        // Spaces anywhere are removed first: "0803 123 4567" becomes 08031234567 and then
        // 2348031234567.
        String n = number.trim().replace(" ", "");
        if (n.startsWith("+")) {
            n = n.substring(1);
        }
        if (n.startsWith("234") || n.isEmpty()) {
            return n;
        }
        if (n.startsWith("0")) {
            return "234" + n.substring(1);
        }
        // With no leading 0 or 234, 234 is simply put in front: 8031234567 gives 2348031234567.
        return "234" + n;
    }

    /**
     * When the System property "gateway" (e.g. http://127.0.0.1:8085) is set, it takes the place
     * of the scheme, host and port of url; the path and query are kept.
     */
    public static String gatewayUrl(String url) {
        String gateway = System.getProperty("gateway");
        if (TextUtils.isEmpty(gateway) || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = scheme + 3;
        while (path < url.length() && url.charAt(path) != '/' && url.charAt(path) != '?') {
            path++;
        }
        String rest = url.substring(path);
        // One trailing slash is dropped so the join does not produce "//" before the kept path.
        if (gateway.endsWith("/")) {
            gateway = gateway.substring(0, gateway.length() - 1);
        }
        return gateway + rest;
    }

    /**
     * Blocking GET, to be called off the main thread. Returns the body text, or null when the
     * request fails.
     */
    public static String runUrl(String url) {
        try {
            if (client == null) {
                // One-minute connect and read timeouts.
                client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();
            }
            Request request = new Request.Builder().url(gatewayUrl(url)).build();
            Response response = client.newCall(request).execute();
            try {
                // An error status still returns its body text; closing in finally frees the
                // connection even when reading fails, and any exception ends in the null below.
                return response.body() == null ? null : response.body().string();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isPinFourDigits(String pin) {
        // In Java, \d without flags matches only 0 to 9, so exactly four ASCII digits pass.
        return pin != null && pin.matches("\\d{4}");
    }

    public static boolean areStringsEqual(String first, String second) {
        // A null first gives false, even when second is null too.
        return first != null && first.equals(second);
    }

    public static boolean isValidEmailAddress(String email) {
        // Trimmed before matching, so surrounding spaces are accepted.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isPasswordComplexEnough(String password) {
        return password != null && password.matches(Unity.PASSWORD_PATTERN);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dptopx(Context context, int dp) {
        // e.g. 16 dp at density 1.5 gives 24.0 and rounds to 24 px; halves round up.
        return Math.round(dptopxf(context, dp));
    }

    public static float dptopxf(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void setHasImei(Context context, boolean hasImei) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_HAS_IMEI, hasImei).apply();
    }

    /**
     * Reads the "phone imei" string, a key separate from the boolean that setHasImei writes.
     */
    public static String getImei(Context context) {
        return retriveStringData(context, "phone imei");
    }
}
