/*
 * Builds the ACCSYNCP sign-up request. toUrlRsaPayload first rewrites four fields in place: it
 * encrypts the password, scrambles the PIN against the phone number and Base64-encodes the account
 * number and alias. It then serializes all fields to JSON, RSA-encrypts the result and URL-encodes
 * it. Because those fields are overwritten, call the method once per instance, since a second call
 * would transform values that are already transformed.
 */
package com.quavano.ui.retrofit.payloads;

import com.velsalin.mobile.security.Base64Encoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryption;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class SignupPayload extends JsonPayload {
    private String cmd = "ACCSYNCP";
    private String alias;
    private String acn_no;
    private String phone_no;
    private String pin;
    /**
     * Protected, unlike the other fields, so subclasses in the package can read or replace it
     * before serialization.
     */
    protected String password;
    private String email;
    private String otp;

    public SignupPayload(String alias, String acn_no, String phone_no, String pin, String password, String email, String otp) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.pin = pin;
        this.password = password;
        this.email = email;
        this.otp = otp;
    }

    public String toUrlRsaPayload() {
        this.password = Encryption.getEncryptedPassword(this.password);
        // phone_no is never modified here, so the PIN is scrambled against the number exactly as
        // given to the constructor.
        this.pin = Encryptionist.scramblePin(this.pin, phone_no);
        this.acn_no = Base64Encoder.encode(acn_no);
        this.alias = Base64Encoder.encode(alias);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // The JSON holds the transformed password, pin, acn_no and alias, while email and otp are
        // sent exactly as passed in.
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
