/*
 * Builds the wallet login request, which is sent with cmd "B" and the wallet alias.
 * `getUrlRsaPayload` runs `setup` to scramble the PIN with the phone number, then serialises,
 * RSA-encrypts and URL-encodes the JSON.
 */
package com.quavano.ui.retrofit.payloads;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class LoginWalletPayload extends JsonWalletPayload {
    /**
     * The default comes from EtzModel.WalletAlias. The constructor has no alias argument, so every
     * instance sends that value.
     */
    protected String alias = EtzModel.WalletAlias;
    protected String phone_no;
    protected String pin;
    private String cmd = "B";
    private String time;

    public LoginWalletPayload(String phone_number, String pin) {
        this.phone_no = phone_number;
        this.pin = pin;
        time = String.valueOf(System.currentTimeMillis());
    }

    public String getUrlRsaPayload(Context appContext) {
        setup(appContext);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this);
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }

    /**
     * Overrides must call super so the PIN is scrambled. Each call rescrambles the stored value,
     * so it must run only once.
     */
    @CallSuper
    protected void setup(Context appContext) {
        pin = Encryptionist.scramblePin(pin, phone_no);
    }
}
