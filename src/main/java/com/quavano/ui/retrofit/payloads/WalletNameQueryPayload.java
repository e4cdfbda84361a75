/*
 * Builds the encrypted request for a CARDQUERY lookup by phone number. The constructor fills every
 * field, including a timestamp. toUrlRsaPayload serializes the fields with Gson, logs the JSON
 * length, then RSA-encrypts and URL-encodes the result.
 */
package com.quavano.ui.retrofit.payloads;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletNameQueryPayload extends JsonWalletPayload {

    private String cmd = "CARDQUERY";
    private String alias;
    private String acn_no;
    private String ben_num;
    private String phone_no;
    private String unique_time;

    public WalletNameQueryPayload(String acn_no, String phone_no, String alias) {
        this.alias = alias;
        this.acn_no = acn_no;
        // The looked-up number and the sender's number get the same value.
        this.ben_num = phone_no;
        this.phone_no = phone_no;
        // Taken once at construction, in milliseconds, so a payload built earlier and sent later
        // carries the earlier time.
        this.unique_time = String.valueOf(System.currentTimeMillis());
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(this, WalletNameQueryPayload.class);
        Log.v(getClass().getSimpleName(), "payload length " + json.length());
        return URLEncoder.encode(Encryptor.encryptRSA(json));
    }

}
