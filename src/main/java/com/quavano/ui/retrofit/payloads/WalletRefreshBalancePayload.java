/*
 * Builds the encrypted request for a balance refresh (command B). toUrlRsaPayload first replaces
 * the PIN with a form scrambled against the phone number. It then serializes to JSON, RSA-encrypts
 * and URL-encodes the result.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletRefreshBalancePayload extends JsonWalletPayload {

    /**
     * Protected rather than private, so a subclass can read or reset it.
     */
    protected String cmd = "B";
    private String acn_no;
    private String phone_no;
    private String alias;
    private String pin;

    public WalletRefreshBalancePayload(String alias, String phone_no, String pin, String acn_no) {
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.alias = alias;
        this.pin = pin;
    }

    public String toUrlRsaPayload() {
        // Overwrites the stored PIN, so serialize each instance only once.
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(this, getClass());
        return URLEncoder.encode(Encryptor.encryptRSA(json));
    }

}
