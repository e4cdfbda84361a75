/*
 * Builds the balance request with cmd "B". The PIN is scrambled with the phone number before the
 * fields and the JsonPayload device data are serialised, RSA-encrypted and URL-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class CheckBalancePayload extends JsonPayload {
    protected String cmd = "B";

    private String acn_no;
    private String phone_no;

    private String alias;
    private String pin;


    /**
     * The argument order is acn_no, alias, phone_no, pin.
     */
    public CheckBalancePayload(String acn_no, String alias, String phone_no, String pin) {

        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.alias = alias;
        this.pin = pin;

    }

    public String toUrlRsaPayload() {
        // Replaces `pin` with its scrambled form, so calling again would scramble it twice.
        pin = Encryptionist.scramblePin(pin, phone_no);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, this.getClass());
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }

}
