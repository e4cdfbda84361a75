/*
 * Builds the forgot-password request with cmd "FW". It carries only the phone number plus the
 * inherited JsonPayload device fields, serialised, RSA-encrypted and URL-encoded, with no PIN or
 * password.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class ForgotPaswordPayload extends JsonPayload {
    private String cmd = "FW";
    private String phone_no;

    public ForgotPaswordPayload(String phone_number) {
        this.phone_no = phone_number;
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, this.getClass());
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }

}
