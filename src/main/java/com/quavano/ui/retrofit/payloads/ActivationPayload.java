/*
 * Builds an activation request with command NPMP, serializes it with Gson, encrypts the JSON with
 * RSA and percent-encodes the result for use in a URL.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class ActivationPayload extends JsonPayload {

    private String alias;
    private String acn_no;
    private String phone_no;
    private String otp;
    private String actCode;
    private String cmd = "NPMP";

    public ActivationPayload(String alias, String acn_no, String phone_no, String actCode) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.actCode = actCode;
        // otp is set to an empty string rather than left null, so the otp key still appears in the
        // JSON.
        otp = "";
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // this.getClass() makes Gson include the fields inherited from JsonPayload along with
        // those declared here.
        String rsaPayload = Encryptor.encryptRSA(gson.toJson(this, this.getClass()));
        return URLEncoder.encode(rsaPayload);
    }
}
