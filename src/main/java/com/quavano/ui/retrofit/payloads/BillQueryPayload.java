/*
 * Builds a bill query with command BILLQUERY for a merchant and customer id. It carries no pin, so
 * toUrlRsaPayload only serializes, RSA-encrypts and URL-encodes the object.
 */
package com.quavano.ui.retrofit.payloads;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class BillQueryPayload extends JsonPayload {

    private String alias;
    private String acn_no;
    private String phone_no;
    private String merch_alias;
    private String cust_id;

    private String cmd = "BILLQUERY";
    /**
     * Protected and fixed at "1" here, so a subclass can send a different message type under the
     * same key.
     */
    protected String msgType = "1";

    public BillQueryPayload(String alias, String acn_no, String phone_no, String merch_alias, String cust_id) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.merch_alias = merch_alias;
        this.cust_id = cust_id;
    }

    public String toUrlRsaPayload() {
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // getClass() lets a subclass's extra fields, as well as the inherited JsonPayload fields,
        // reach the JSON.
        String raw = gson.toJson(this, this.getClass());
        // Only the length of the plaintext JSON goes to logcat.
        Log.d(getClass().getSimpleName(), "payload length " + raw.length());

        // The result is percent-encoded, so the call that sends it must not encode it again.
        return URLEncoder.encode(Encryptor.encryptRSA(raw));
    }
}
