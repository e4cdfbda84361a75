/*
 * Builds the change-PIN request with cmd "CP". Both the old and new PIN are scrambled with the
 * phone number, then the object is serialised with Gson, RSA-encrypted and URL-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class ChangePinPayload extends JsonPayload {
    protected String cmd = "CP";

    private String acn_no;
    private String phone_no;

    private String alias;
    private String opin;
    private String npin;

    /**
     * The argument order is acn_no, alias, phone_no, which differs from ChangePasswordPayload's
     * acn_no, phone_no, alias. Swapping them at a call site sends the values under the wrong keys.
     */
    public ChangePinPayload(String acn_no, String alias, String phone_no, String opin, String npin) {
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.alias = alias;
        this.opin = opin;
        this.npin = npin;
    }

    public String toUrlRsaPayload() {
        // `phone_no` is the second input to both scrambles, so it must hold the sender's number
        // when this runs.
        opin = Encryptionist.scramblePin(opin, phone_no);
        npin = Encryptionist.scramblePin(npin, phone_no);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonInString = gson.toJson(this, this.getClass());
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }

}
