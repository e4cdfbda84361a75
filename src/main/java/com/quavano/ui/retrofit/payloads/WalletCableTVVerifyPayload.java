/*
 * Verifies a cable TV customer with the BILLQUERY command, where the caller chooses msgType
 * instead of it being fixed. The fields are serialized to JSON, and the JSON's length is logged.
 * The JSON is then RSA-encrypted and URL-encoded, and no field is modified.
 */
package com.quavano.ui.retrofit.payloads;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletCableTVVerifyPayload extends JsonWalletPayload {
    private String cmd = "BILLQUERY",
            alias,
            acn_no,
            phone_no,
            merch_alias,
            cust_id,
            msgType;

    public WalletCableTVVerifyPayload(String alias, String acn_no, String phone_no, String merch_alias, String cust_id, String msgType) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.merch_alias = merch_alias;
        this.cust_id = cust_id;
        this.msgType = msgType;
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String jsonPayload = gson.toJson(this, this.getClass());
        // Logs only the character count of the plaintext JSON, not its contents.
        Log.d(getClass().getSimpleName(), "payload length " + jsonPayload.length());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
