/*
 * Extends the wallet bill payment with a type value taken from an int argument, so 2 becomes "2".
 * Its toUrlRsaPayload scrambles the inherited PIN and serializes with the runtime class, so type
 * is written next to the parent's fields before RSA encryption and URL encoding.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletAirtelBillPaymentsPayload extends WalletBillPaymentsPayload {

    /**
     * The constructor always replaces this "0" default.
     */
    private String type = "0";

    public WalletAirtelBillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin, int type) {
        super(alias, acn_no, phone_no, amt, cust_id, merch_alias, pin);
        this.type = String.valueOf(type);
    }

    @Override
    public String toUrlRsaPayload() {
        // pin and phone_no are protected in WalletBillPaymentsPayload, which lets this subclass
        // rewrite the PIN directly. Call once per instance, because the PIN is overwritten.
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
