/*
 * Sends a BILL payment with the same fields and steps as WalletBillPaymentsPayload, but as its own
 * class. The PIN is scrambled in place against the phone number, then the payload is
 * JSON-serialized, RSA-encrypted and URL-encoded. Call toUrlRsaPayload once per instance.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletChurchPayment extends JsonWalletPayload {
    private String cmd = "BILL",
            alias,
            acn_no;
    protected String phone_no;
    private String amt,
            cust_id;
    protected String merch_alias,
            pin;

    public WalletChurchPayment(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.amt = amt;
        this.cust_id = cust_id;
        this.merch_alias = merch_alias;
        this.pin = pin;
    }

    public String toUrlRsaPayload() {
        this.pin = Encryptionist.scramblePin(this.pin, phone_no);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // Serializes by a fixed class, so fields from any subclass are left out of the JSON.
        String jsonPayload = gson.toJson(this, WalletChurchPayment.class);
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
