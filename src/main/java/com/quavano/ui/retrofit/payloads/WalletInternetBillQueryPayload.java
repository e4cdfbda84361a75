/*
 * Holds the fields of a BILLQUERY command for an internet merchant and turns them into one string.
 * toUrlRsaPayload serializes the fields to JSON with Gson, RSA-encrypts that JSON and URL-encodes
 * the result. No field is changed, so the method can be called more than once.
 */
package com.quavano.ui.retrofit.payloads;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletInternetBillQueryPayload extends JsonWalletPayload {

    /**
     * Serialized like the other fields, so every JSON body carries cmd BILLQUERY.
     */
    private String cmd = "BILLQUERY";
    private String alias;
    private String acn_no;
    private String phone_no;
    private String merch_alias;
    private String cust_id;
    private String msgType;

    public WalletInternetBillQueryPayload(String alias, String acn_no, String phone_no, String merch_alias,
            String cust_id, String msgType) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.merch_alias = merch_alias;
        this.cust_id = cust_id;
        this.msgType = msgType;
    }

    public String toUrlRsaPayload() {
        // Without disableHtmlEscaping, Gson would write characters such as = or & as unicode
        // escapes; here they stay as-is.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Only the length is logged, so field values stay out of the log.
        String json = gson.toJson(this, getClass());
        Log.d(getClass().getSimpleName(), "payload length " + json.length());
        return URLEncoder.encode(Encryptor.encryptRSA(json));
    }

}
