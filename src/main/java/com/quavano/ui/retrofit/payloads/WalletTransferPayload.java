/*
 * Builds the encrypted request for a transfer (command T) to a beneficiary number. The constructor
 * stores the caller's values. toUrlRsaPayload scrambles the PIN against the phone number,
 * serializes the non-null fields with Gson, then RSA-encrypts and URL-encodes the result.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletTransferPayload extends JsonWalletPayload {

    /**
     * ben_acc and bk_code are never assigned, so they stay null and Gson leaves them out of the
     * JSON.
     */
    private String ben_acc;
    private String bk_code;
    private String desc = "";
    private String cmd = "T";
    private String alias;
    private String acn_no;
    private String phone_no;
    private String amt;
    private String ben_num;
    private String pin;

    /**
     * ben_acc and bk_code leave empty
     */
    public WalletTransferPayload(String alias, String acn_no, String phone_no, String amt, String ben_num, String pin,
            String desc) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.amt = amt;
        this.ben_num = ben_num;
        this.pin = pin;
        // Replaces the empty default; a null desc would drop the key from the JSON.
        this.desc = desc;
        this.cmd = "T";
    }

    public String toUrlRsaPayload() {
        // Overwrites the stored PIN, so serialize each instance only once.
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(this, WalletTransferPayload.class);
        return URLEncoder.encode(Encryptor.encryptRSA(json));
    }

}
