/*
 * Pays an electricity bill through the wallet BILL payload, adding a meter type. Before encoding,
 * it lowercases the merchant alias and rewrites it for postpaid meters, then scrambles the PIN and
 * serializes, encrypts and URL-encodes. The method changes merch_alias and pin in place, so run it
 * once per instance.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletElectricityBillPaymentsPayload extends WalletBillPaymentsPayload {
    private String mtr_type; // for Electricity payload

    public WalletElectricityBillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin, String mtr_type) {
        super(alias, acn_no, phone_no, amt, cust_id, merch_alias, pin);
        this.mtr_type = mtr_type;
    }

    @Override
    public String toUrlRsaPayload() {
        // Lowercasing first lets the case-sensitive replace match, so "PHCN" becomes "phcn" and
        // then "phcnpp", while a second call would give "phcnpppp". A null mtr_type or merch_alias
        // throws NullPointerException here.
        merch_alias = merch_alias.toLowerCase();
        // postpaid meters use the "phcnpp" merchant alias
        if(mtr_type.equalsIgnoreCase("postpaid")) merch_alias = merch_alias.replace("phcn", "phcnpp");
        this.pin = Encryptionist.scramblePin(this.pin, phone_no);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // The fixed class still includes the inherited fields along with mtr_type.
        String jsonPayload = gson.toJson(this, WalletElectricityBillPaymentsPayload.class);
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
