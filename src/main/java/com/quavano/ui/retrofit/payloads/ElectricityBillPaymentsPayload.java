/*
 * Electricity bill payment that adds `mtr_type` to the BillPaymentsPayload fields. Before
 * serialising, it normalises the merchant alias and, for postpaid meters, rewrites it. It then
 * scrambles the PIN and sends the RSA-encrypted, URL-encoded JSON.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class ElectricityBillPaymentsPayload extends BillPaymentsPayload {
    private String mtr_type;

    public ElectricityBillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin, String mtr_type) {

        super(alias, acn_no, phone_no, amt, cust_id, merch_alias, pin);

        this.mtr_type = mtr_type;
    }

    @Override
    public String toUrlRsaPayload() {
        // Lower-casing happens first so the "phcn" match below works whatever case the caller
        // used. `merch_alias` must not be null here.
        merch_alias = merch_alias.toLowerCase();
        // The comparison ignores case, so "PostPaid" also matches. Every "phcn" is replaced:
        // "PHCN_X" becomes "phcnpp_x", and a second call would turn it into "phcnpppp_x".
        if (mtr_type.equalsIgnoreCase("postpaid"))
            merch_alias = merch_alias.replace("phcn", "phcnpp");
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, ElectricityBillPaymentsPayload.class);
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
