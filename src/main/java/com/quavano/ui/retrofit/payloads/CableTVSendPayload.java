/*
 * Holds a cable TV payment request with cmd "BILL". `toUrlRsaPayload` first scrambles the PIN with
 * the phone number. It then writes these fields and the inherited JsonPayload fields as JSON,
 * encrypts the JSON with Encryptor.encryptRSA and URL-encodes the result for the request.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

/**
 * Payload object to pass request params to the retrofit request method for cable tv payment
 *
 */
public class CableTVSendPayload extends JsonPayload {

    private String alias, amt, acn_no, phone_no, merch_alias, cust_id, type, pin;

    private String cmd = "BILL";

    public CableTVSendPayload(String alias, String amt, String acn_no,
                              String phone_no, String merch_alias, String cust_id, String type, String pin) {
        this.alias = alias;
        this.amt = amt;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.merch_alias = merch_alias;
        this.cust_id = cust_id;
        this.type = type;
        this.pin = pin;
    }

    public String toUrlRsaPayload() {
        // The scrambled value replaces `pin` in place, so a second call on the same instance would
        // scramble an already scrambled PIN. Build a new instance for each request.
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, this.getClass());
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
