package com.quavano.ui.retrofit.payloads;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

/**
 * Payload object to pass request params to the retrofit request method for a cable tv bill query
 *
 */
public class CableTVVerifyPayload extends JsonPayload {

    /**
     * Field names are the JSON keys the server reads, and msgType is whatever the caller passes.
     */
    private String alias, acn_no, phone_no, merch_alias, cust_id, msgType;

    private String cmd = "BILLQUERY";

    public CableTVVerifyPayload(String alias,
                                String acn_no, String phone_no, String merch_alias, String cust_id, String msgType) {

        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.merch_alias = merch_alias;
        this.cust_id = cust_id;
        this.msgType = msgType;

    }

    /**
     * No PIN or password is involved, so the JSON is encrypted without any scrambling step.
     */
    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, this.getClass());
        // Only the length of the plaintext JSON is written to the debug log.
        Log.d(getClass().getSimpleName(), "payload length " + jsonInString.length());
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
