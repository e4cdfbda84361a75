/*
 * Builds a balance request with command B that carries a creation timestamp. It serializes itself
 * after scrambling the pin, then RSA-encrypts and URL-encodes the JSON.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class BalancePayload extends JsonPayload {

    protected String cmd = "B";
    private String acn_no;
    private String phone_no;
    private String alias;
    private String pin;
    private String time;

    public BalancePayload(String acn_no, String phone_no, String alias, String pin) {
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.alias = alias;
        this.pin = pin;
        // The timestamp is captured once at construction in epoch milliseconds, so the same object
        // sends the same time whenever it is serialized.
        time = "" + System.currentTimeMillis();
    }

    public String toUrlRsaPayload() {
        // Subclasses such as BalanceNoPinPayload pass an empty pin, which is still run through
        // scramblePin here.
        pin = Encryptionist.scramblePin(pin,phone_no);
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        String raw = gson.toJson(this, this.getClass());

        String enc = Encryptor.encryptRSA(raw);
        String encodedString = URLEncoder.encode(enc);
        return encodedString;
    }
}
