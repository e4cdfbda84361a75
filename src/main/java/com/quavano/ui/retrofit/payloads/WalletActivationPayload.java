/*
 * Sends an NPMP wallet activation request with the activation code, serialized to JSON,
 * RSA-encrypted and URL-encoded. The constructor always sets otp to an empty string, and
 * toUrlRsaPayload changes no field.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletActivationPayload extends JsonWalletPayload {
    private String cmd = "NPMP",
            alias,
            acn_no,
            phone_no,
            actCode,
            otp;

    public WalletActivationPayload(String alias, String acn_no, String phone_no, String actCode) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.actCode = actCode;
        // Empty rather than null so that Gson still writes an otp key.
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
