/*
 * Builds the "ACCDC" account-deletion request without an MG field. The PIN is scrambled with the
 * phone number, and the JSON is RSA-encrypted and URL-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class DeleteAccountPayload extends JsonPayload {
    private String alias;
    private String acn_no;
    private String pin;
    private String cmd = "ACCDC";
    private String phone_no;

    /**
     * The pin comes before phone_no here, unlike most other payload constructors.
     */
    public DeleteAccountPayload(String alias, String acn_no, String pin, String phone_no) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.pin = pin;
        this.phone_no = phone_no;
    }

    public String toUrlRsaPayload() {
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, this.getClass());
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
