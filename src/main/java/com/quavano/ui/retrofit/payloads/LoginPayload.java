/*
 * Builds the "LOGIN" request from a phone number and password. `getUrlRsaPayload` calls `setup`
 * first, which encrypts the password. It then serialises the object, including subclass fields,
 * and RSA-encrypts and URL-encodes the JSON.
 */
package com.quavano.ui.retrofit.payloads;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryption;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class LoginPayload extends JsonPayload {
    protected String MG = "L";
    protected String phone_no;
    protected String password;
    private String cmd = "LOGIN";
    private String time;

    public LoginPayload(String phone_number, String password) {

        this.phone_no = phone_number;
        this.password = password;

        // The timestamp is taken when the object is constructed, not when it is sent.
        time = String.valueOf(System.currentTimeMillis());
    }

    public String getUrlRsaPayload(Context appContext) {
        setup(appContext);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this);
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }

    /**
     * Subclasses that override `setup` must call super, otherwise the password goes out
     * unencrypted. Running it twice encrypts twice.
     */
    @CallSuper
    protected void setup(Context appContext) {
        password = Encryption.getEncryptedPassword(password);
    }

}
