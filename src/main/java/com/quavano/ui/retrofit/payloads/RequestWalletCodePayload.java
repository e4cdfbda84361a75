/*
 * Wallet-side counterpart of the code request, with the same RCODE fields and the same JSON, RSA
 * and URL-encoding steps, but extending JsonWalletPayload. No field is changed during
 * serialization.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class RequestWalletCodePayload extends JsonWalletPayload {
    private String cmd = "RCODE",
            alias,
            acn_no,
            phone_no,
            otp;

    public RequestWalletCodePayload(String alias, String acn_no, String phone_no) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        // Empty instead of null so the otp key still appears in the JSON, since Gson drops null
        // fields unless serializeNulls is set.
        this.otp = "";
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
