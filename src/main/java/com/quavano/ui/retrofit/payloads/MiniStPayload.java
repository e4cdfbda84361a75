/*
 * Builds the "L" request for an account with cmd "L". The PIN is scrambled with the phone number,
 * and the JSON is RSA-encrypted and URL-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class MiniStPayload extends JsonPayload {
    private String cmd = "L";

    private String acn_no;
    private String phone_no;
    private String alias;

    private String pin;

    /**
     * The argument order is acn_no, phone_no, alias, pin. CheckBalancePayload takes alias before
     * phone_no.
     */
    public MiniStPayload(String acn_no, String phone_no, String alias, String pin) {
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.alias = alias;
        this.pin = pin;
    }

    public String toUrlRsaPayload() {
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, MiniStPayload.class);
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
