/*
 * Changes a wallet PIN with the CP command. toUrlRsaPayload scrambles both the old and the new PIN
 * against the same phone number and overwrites them. It then serializes, RSA-encrypts and
 * URL-encodes the payload, so run it once per instance.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletChangePinPayload extends JsonWalletPayload {
    /**
     * Protected so a subclass can change the command.
     */
    protected String cmd = "CP";
    private String acn_no;
    private String phone_no;
    private String alias;
    private String opin;
    private String npin;

    /**
     * Argument order is account, alias, phone number, unlike most payloads here, and swapped
     * arguments would still compile and send the wrong values.
     */
    public WalletChangePinPayload(String acn_no, String alias, String phone_no, String opin, String npin) {
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.alias = alias;
        this.opin = opin;
        this.npin = npin;
    }

    public String toUrlRsaPayload() {
        this.opin = Encryptionist.scramblePin(opin, phone_no);
        this.npin = Encryptionist.scramblePin(npin, phone_no);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
