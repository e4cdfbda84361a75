/*
 * Builds an add-account request with command ACCADOP. Besides the plain fields it carries an
 * encrypted account number and an MG summary string, both computed in toUrlRsaPayload before the
 * object is serialized, RSA-encrypted and URL-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;
import java.util.Locale;

public class AddAccountMessageReceiverPayload extends JsonPayload {

    private String alias;
    private String acn_no;
    private String enc_acn_no;
    private String phone_no;
    private String pin;
    private String MG;
    private String cmd = "ACCADOP";

    public AddAccountMessageReceiverPayload(String alias, String acn_no, String pin, String phone_no) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.pin = pin;
        this.phone_no = phone_no;
        this.enc_acn_no = enc_acn_no;
    }

    public String toUrlRsaPayload() {
        // These steps must come before the format call, because MG embeds both enc_acn_no and the
        // scrambled pin. The pin field is overwritten, so the plain pin is gone after this call.
        enc_acn_no = Encryptionist.encrytData(acn_no,phone_no);
        pin = Encryptionist.scramblePin(pin,phone_no);
        // For example, with appid A, acn_no 0123, encrypted number E and scrambled pin P, this
        // gives "?=ACCADOP*A UNITY-0123 E 000000 P".
        MG = String.format(Locale.US, "?=%s*%s %s%s %s 000000 %s", cmd, appid, "UNITY-", acn_no, enc_acn_no, pin);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String raw = gson.toJson(this, this.getClass());

        return URLEncoder.encode(Encryptor.encryptRSA(raw));
    }
}
