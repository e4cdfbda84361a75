/*
 * Builds a card-query (CARDQUERY) request for the PocketMoni app id, turns its fields into JSON,
 * RSA-encrypts it through Encryptor and URL-encodes the result. The constructor fills every field
 * and copies the phone number into both ben_num and phone_no. toUrlRsaPayload only reads the
 * fields and never changes them.
 */
package com.quavano.ui.retrofit.payloads;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class PocketMoniQuery extends JsonPocketMoniPayload {
    private String cmd = "CARDQUERY",
            appid = "PocketMoni",
            alias,
            acn_no,
            ben_num,
            phone_no,
            unique_time; // timestamp for this call

    public PocketMoniQuery(String acn_no, String phone_no, String alias) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.ben_num = phone_no;
        this.phone_no = phone_no;
        // Milliseconds since the epoch as a decimal string, fixed when the object is built rather
        // than when it is serialized.
        this.unique_time = String.valueOf(System.currentTimeMillis());
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String jsonPayload = gson.toJson(this, PocketMoniQuery.class);
        // Logs only the command name at verbose level, not the JSON.
        Log.v(getClass().getSimpleName(),cmd);
        String encRSA = Encryptor.encryptRSA(jsonPayload);
        String encPayload = URLEncoder.encode(encRSA);
        return encPayload;
    }
}
