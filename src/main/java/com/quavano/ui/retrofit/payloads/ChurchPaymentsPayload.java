/*
 * Church payment request sent as cmd "BILL". It declares its own copy of the bill fields instead
 * of extending BillPaymentsPayload. `toUrlRsaPayload` scrambles the PIN with the phone number,
 * serialises the object, RSA-encrypts it and URL-encodes it.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class ChurchPaymentsPayload extends JsonPayload {

    /**
     * These three fields are protected while the rest are private, so subclasses can read or
     * change them.
     */
    protected String merch_alias, phone_no, pin;
    private String alias, acn_no, amt, cust_id;

    private String cmd = "BILL";

    public ChurchPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin) {

        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.amt = amt;
        this.cust_id = cust_id;
        this.merch_alias = merch_alias;
        this.pin = pin;

    }

    public String toUrlRsaPayload() {
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Passing ChurchPaymentsPayload.class limits the JSON to fields of this class and
        // JsonPayload, even for a subclass instance.
        String jsonInString = gson.toJson(this, ChurchPaymentsPayload.class);
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }

}
