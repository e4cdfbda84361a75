/*
 * Wallet variant of the ACCSYNCP sign-up request, sent through the same JSON, RSA and URL-encoding
 * steps. Only the PIN is changed before serialization. The password, account number and alias go
 * into the JSON as supplied.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class SignupWalletPayload extends JsonWalletPayload {
    private String cmd = "ACCSYNCP";
    private String alias;
    private String acn_no;
    private String phone_no;
    private String pin;
    protected String password;
    private String email;
    private String otp;

    public SignupWalletPayload(String alias, String acn_no, String phone_no, String pin, String password, String email, String otp) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.pin = pin;
        this.password = password;
        this.email = email;
        this.otp = otp;
    }

    public String toUrlRsaPayload() {
        // Overwrites pin in place, so calling toUrlRsaPayload twice would scramble an already
        // scrambled PIN. Build a new instance for each request.
        this.pin = Encryptionist.scramblePin(this.pin, phone_no);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
