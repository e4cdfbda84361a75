/*
 * Builds a TAM bank transfer from a wallet. The constructor sets the core fields, and the optional
 * setters can add a beneficiary number and a description. toUrlRsaPayload then scrambles the PIN
 * in place and serializes, encrypts and URL-encodes everything. Call the setters before
 * toUrlRsaPayload, and run it only once per instance.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletBankTransferPayload extends JsonWalletPayload {
    /**
     * ben_num starts as null and is left out of the JSON unless setBen_num is called. desc starts
     * as "" so its key is always written.
     */
    private String ben_num,
            desc = "",
            cmd = "TAM",
            alias,
            acn_no,
            phone_no,
            amt,
            ben_acc,
            bk_code,
            pin;

    public WalletBankTransferPayload(String alias, String acn_no, String phone_no, String amt, String ben_acc, String bk_code, String pin) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.amt = amt;
        this.ben_acc = ben_acc;
        this.bk_code = bk_code;
        this.pin = pin;
    }

    public void setBen_num(String ben_num) {
        this.ben_num = ben_num;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String toUrlRsaPayload() {
        this.pin = Encryptionist.scramblePin(this.pin, phone_no);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // Serializes by a fixed class, so fields added by a subclass would not be written.
        String jsonPayload = gson.toJson(this, WalletBankTransferPayload.class);
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
