/*
 * Builds the request body for a cable TV bill payment. cmd is fixed to BILL, and the remaining
 * fields come from the constructor. Gson serializes the object to JSON, which is RSA-encrypted and
 * URL-encoded; the PIN is scrambled with the phone number first.
 */
package com.quavano.ui.unitywallet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.retrofit.payloads.JsonWalletPayload;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletCableTVSendPayload extends JsonWalletPayload{

    private String cmd = "BILL";
    private String alias;
    private String amt;
    private String acn_no;
    private String phone_no;
    private String merch_alias;
    private String cust_id;
    private String type;
    private String pin;

    public WalletCableTVSendPayload(String alias, String amt, String acn_no, String phone_no, String merch_alias, String cust_id, String type, String pin){

        this.alias = alias;
        this.amt = amt;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.merch_alias = merch_alias;
        this.cust_id = cust_id;
        this.type = type;
        this.pin = pin;
    }

    /**
     * Generate the RSA payload for this bill payment request.
     * @return The url encoded json RSA payload
     */
    public String toUrlRsaPayload() {

        // The pin field is overwritten in place, so a second call would scramble the already
        // scrambled value.
        pin = Encryptionist.scramblePin(pin, this.phone_no);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(this, this.getClass());

        return URLEncoder.encode(Encryptor.encryptRSA(json));
    }

}
