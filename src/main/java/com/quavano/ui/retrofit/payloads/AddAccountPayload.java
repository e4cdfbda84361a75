/*
 * Builds an add-account request with command ACCAD. toUrlRsaPayload scrambles the pin and encrypts
 * a copy of the account number, then sends the JSON through RSA and URL encoding.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class AddAccountPayload extends JsonPayload {

    private String alias;
    private String acn_no;
    private String en_acc_no;
    private String phone_no;
    private String pin;
    private String cmd = "ACCAD";

    /**
     * Parameter order is alias, pin, phone, account, which differs from the field order, so
     * callers must pass arguments in this order.
     */
    public AddAccountPayload(String alias, String pin, String phone_no, String acn_no) {
        this.alias = alias;
        this.pin = pin;
        this.phone_no = phone_no;
        this.acn_no = acn_no;
        // en_acc_no starts as a plain copy of the account number and becomes the encrypted form
        // only inside toUrlRsaPayload; acn_no itself is sent unchanged.
        this.en_acc_no = acn_no;
    }

    public String toUrlRsaPayload() {
        pin = Encryptionist.scramblePin(pin,phone_no);
        en_acc_no = Encryptionist.encrytData(en_acc_no,phone_no);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String raw = gson.toJson(this, this.getClass());

        return URLEncoder.encode(Encryptor.encryptRSA(raw));
    }
}
