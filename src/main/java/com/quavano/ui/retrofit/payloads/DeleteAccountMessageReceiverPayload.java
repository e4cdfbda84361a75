/*
 * Builds an "ACCDC" account-deletion request. Besides the usual fields, it carries an MG string
 * assembled from the command, the app id, the account number and the already scrambled PIN. The
 * whole object is then serialised, RSA-encrypted and URL-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;
import java.util.Locale;

public class DeleteAccountMessageReceiverPayload extends JsonPayload {
    private String alias;
    private String acn_no;
    private String pin;
    private String cmd = "ACCDC";
    private String phone_no;
    private String MG;

    public DeleteAccountMessageReceiverPayload(String alias, String acn_no, String pin, String phone_no) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.pin = pin;
        this.phone_no = phone_no;
    }

    public String toUrlRsaPayload() {
        pin = Encryptionist.scramblePin(pin, phone_no);
        // MG is built after scrambling, so it contains the scrambled PIN. For example, with appid
        // A, account 123 and scrambled PIN P, the string is "?=ACCDC*A UNITY-123 P".
        MG = String.format(Locale.US, "?=%s*%s %s%s %s", cmd, appid, "UNITY-", acn_no, pin);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, this.getClass());
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
