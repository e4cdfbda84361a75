/*
 * Internet bill payment that reuses the BillPaymentsPayload fields. It lower-cases the merchant
 * alias and scrambles the PIN before the JSON is RSA-encrypted and URL-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class InternetBillPaymentsPayload extends BillPaymentsPayload {

    public InternetBillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin) {
        super(alias, acn_no, phone_no, amt, cust_id, merch_alias, pin);
    }

    @Override
    public String toUrlRsaPayload() {
        // Lower-casing overwrites the field, so `merch_alias` must be non-null.
        merch_alias = merch_alias.toLowerCase();
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, InternetBillPaymentsPayload.class);
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
