/*
 * Builds a bill payment with command BILL for a merchant and customer id. toUrlRsaPayload
 * scrambles the pin, serializes the runtime object, RSA-encrypts it and URL-encodes it.
 * AirtelBillPaymentsPayload extends it.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class BillPaymentsPayload extends JsonPayload {

    private String alias;
    private String acn_no;
    /**
     * phone_no, pin and merch_alias are protected so subclasses can read them; the overriding
     * toUrlRsaPayload scrambles pin using phone_no.
     */
    protected String phone_no;
    protected String pin;
    private String amt;
    private String cust_id;
    protected String merch_alias;
    /**
     * Private, yet still serialized for subclasses, because Gson reads fields declared in
     * superclasses too.
     */
    private String cmd = "BILL";

    public BillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.amt = amt;
        this.cust_id = cust_id;
        this.merch_alias = merch_alias;
        this.pin = pin;
    }

    public String toUrlRsaPayload() {
        pin = Encryptionist.scramblePin(pin,phone_no);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String raw = gson.toJson(this, this.getClass());

        return URLEncoder.encode(Encryptor.encryptRSA(raw));
    }

}
