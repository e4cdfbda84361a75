/*
 * Builds the encrypted, URL-encoded request for an internet bill payment. It reuses the parent's
 * fields and constructor, but lowercases the merchant alias and scrambles the PIN before
 * serializing.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletInternetBillPaymentsPayload extends WalletBillPaymentsPayload {

    public WalletInternetBillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id,
                                             String merch_alias, String pin) {
        super(alias, acn_no, phone_no, amt, cust_id, merch_alias, pin);
    }

    @Override
    public String toUrlRsaPayload() {
        // Both fields are changed in place, so call this once per instance.
        this.merch_alias = merch_alias.toLowerCase();
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Gson walks the class hierarchy, so fields inherited from the parent payload are written
        // too.
        String json = gson.toJson(this, WalletInternetBillPaymentsPayload.class);
        return URLEncoder.encode(Encryptor.encryptRSA(json));
    }

}
