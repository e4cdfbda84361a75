/*
 * Builds an airtime top-up request with command VL for a destination number and network.
 * toUrlRsaPayload scrambles the pin with the phone number, serializes the object with Gson,
 * RSA-encrypts the JSON and percent-encodes it.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class AirtimeTopupPayload extends JsonPayload {

    private String alias;
    private String acn_no;
    private String phone_no;
    private String pin;
    private String amt;
    private String dest_no;
    private String network;

    /**
     * These two option flags are fixed for every top-up and are always sent.
     */
    private String pin_option = "1";
    private String prepaid_option = "0";
    /**
     * Protected, so a subclass can assign a different command before serializing.
     */
    protected String cmd = "VL";

    public AirtimeTopupPayload(String alias, String acn_no, String phone_no, String pin, String amt, String dest_no, String network) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.pin = pin;
        this.amt = amt;
        this.dest_no = dest_no;
        this.network = network;
    }

    public String toUrlRsaPayload() {
        // The pin field is replaced by its scrambled form, so the plain value is no longer held
        // once this returns.
        pin = Encryptionist.scramblePin(pin,phone_no);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String raw = gson.toJson(this, this.getClass());

        return URLEncoder.encode(Encryptor.encryptRSA(raw));
    }

}
