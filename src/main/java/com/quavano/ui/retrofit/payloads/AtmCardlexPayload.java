/*
 * Builds a card request with command CC. Both the pin and the access code are scrambled with the
 * phone number before the object is serialized, RSA-encrypted and percent-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class AtmCardlexPayload extends JsonPayload {

    private String alias;
    private String acn_no;
    private String phone_no;
    private String ben_num;
    private String pin;
    private String amt;
    /**
     * Stays null unless setDesc is called; Gson omits null fields, so the desc key is then absent
     * from the JSON.
     */
    private String desc;
    private String access_code;
    private String cmd = "CC";

    public AtmCardlexPayload(String alias, String acn_no, String phone_no, String ben_num, String amt, String pin, String access_code) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.ben_num = ben_num;
        this.amt = amt;
        this.pin = pin;
        this.access_code = access_code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String toUrlRsaPayload() {
        pin = Encryptionist.scramblePin(pin,phone_no);
        // The access code is scrambled with the same phone number as the pin, and each field is
        // overwritten in place.
        access_code = Encryptionist.scramblePin(access_code,phone_no);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String raw = gson.toJson(this, this.getClass());

        return URLEncoder.encode(Encryptor.encryptRSA(raw));
    }
}
