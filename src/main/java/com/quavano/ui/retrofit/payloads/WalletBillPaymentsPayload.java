/*
 * Wallet BILL payment with amount, customer id and merchant alias. toUrlRsaPayload scrambles the
 * PIN against the phone number in place, then serializes with the runtime class, RSA-encrypts and
 * URL-encodes. phone_no, merch_alias and pin are protected so subclasses can adjust them before
 * encoding.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletBillPaymentsPayload extends JsonWalletPayload {
    private String cmd = "BILL",
            alias,
            acn_no;
    protected String phone_no;
    private String amt,
            cust_id;
    protected String merch_alias,
            pin;

    public WalletBillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.amt = amt;
        this.cust_id = cust_id;
        this.merch_alias = merch_alias;
        this.pin = pin;
    }

    public String toUrlRsaPayload() {
        // Overwrites pin, so call once per instance, because a repeat call would scramble the
        // already scrambled value.
        this.pin = Encryptionist.scramblePin(this.pin, phone_no);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // The runtime class keeps fields added by a subclass that does not override this method.
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
