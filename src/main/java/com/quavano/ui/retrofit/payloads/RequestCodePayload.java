/*
 * Requests a code (RCODE) for an account: the alias, account number and phone number are
 * serialized to JSON, RSA-encrypted and URL-encoded. toUrlRsaPayload only reads the fields.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class RequestCodePayload extends JsonPayload {
    private String cmd = "RCODE";
    private String alias;
    private String acn_no;
    private String phone_no;
    private String otp;

    public RequestCodePayload(String alias, String acn_no, String phone_no) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        // An empty string rather than null, because Gson omits null fields by default, so the otp
        // key is always written.
        this.otp = "";
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // Using the runtime class means any fields declared by a subclass are serialized too.
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
