/*
 * Wallet query with cmd "QUERY" for a beneficiary account and bank code. It carries no PIN. Its
 * JSON, including the wallet app id from JsonWalletPayload, is RSA-encrypted and URL-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class PickerQueryPayload extends JsonWalletPayload {

    private String  bk_code, ben_acc, alias, phone_no, unique_time, acn_no;
    private String cmd = "QUERY";

    public PickerQueryPayload(String alias, String acn_no, String ben_acc, String bk_code, String phone_no) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.ben_acc = ben_acc;
        this.bk_code = bk_code;
        this.phone_no = phone_no;
        // `unique_time` is the construction time in milliseconds, so two objects built in the same
        // millisecond share it.
        unique_time = String.valueOf(System.currentTimeMillis());
    }

    public String toUrlRsaPayload() {

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, PickerQueryPayload.class);

        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
