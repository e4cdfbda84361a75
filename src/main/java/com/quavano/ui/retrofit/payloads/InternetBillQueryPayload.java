/*
 * Holds an internet bill query with cmd "BILLQUERY". It carries the customer id, merchant alias
 * and a caller-supplied `msgType`, and sends no PIN. `toUrlRsaPayload` serialises the fields, logs
 * only the JSON length, then RSA-encrypts and URL-encodes the JSON.
 */
package com.quavano.ui.retrofit.payloads;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class InternetBillQueryPayload extends JsonPayload {

    private String alias, acn_no, phone_no, merch_alias, cust_id, msgType;

    private String cmd = "BILLQUERY";

    /**
     * Unlike InternetBillPaymentsPayload, `merch_alias` is sent exactly as given, with no
     * lower-casing.
     */
    public InternetBillQueryPayload(String alias,
                                    String acn_no, String phone_no, String merch_alias, String cust_id, String msgType) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.merch_alias = merch_alias;
        this.cust_id = cust_id;
        this.msgType = msgType;
    }

    /**
     * Nothing is overwritten here, so repeated calls give the same plaintext JSON.
     */
    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, this.getClass());
        // Only the length of the plaintext JSON is logged at debug level.
        Log.d(getClass().getSimpleName(), "payload length " + jsonInString.length());
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
