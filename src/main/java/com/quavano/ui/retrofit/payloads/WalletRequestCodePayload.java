/*
 * Builds the encrypted request for an RCODE command from alias, account and phone number: Gson
 * JSON, then RSA encryption, then URL encoding.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletRequestCodePayload extends JsonWalletPayload {

    private String cmd = "RCODE";
    private String alias;
    private String acn_no;
    private String phone_no;
    private String otp;

    public WalletRequestCodePayload(String alias, String acn_no, String phone_no) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        // Empty rather than null, because Gson omits null fields by default; this way the otp key
        // still appears in the JSON.
        this.otp = "";
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(this, getClass());
        return URLEncoder.encode(Encryptor.encryptRSA(json));
    }

}
