/*
 * A bill payment that adds a numeric type to the fields of BillPaymentsPayload. It serializes with
 * its runtime class so that type is included, then encrypts and URL-encodes the JSON as its parent
 * does.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class AirtelBillPaymentsPayload extends BillPaymentsPayload {

    private String type = "0";

    public AirtelBillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin, int type) {
        super(alias, acn_no, phone_no, amt, cust_id, merch_alias, pin);
        // The int is stored as its decimal string, so the default of "0" is always replaced by the
        // constructor argument.
        this.type = String.valueOf(type);
    }

    @Override
    public String toUrlRsaPayload() {
        pin = Encryptionist.scramblePin(pin,phone_no);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Gson reads the inherited bill fields as well, including the parent's private cmd of
        // BILL.
        String raw = gson.toJson(this, this.getClass());

        return URLEncoder.encode(Encryptor.encryptRSA(raw));
    }

}
