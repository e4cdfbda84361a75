/*
 * Builds a "VL" request for a data product. It carries the network, productID, destination number
 * and amount, plus the fixed options type "1", pin_option "1" and prepaid_option "0". The PIN is
 * scrambled with the phone number before the JSON is RSA-encrypted and URL-encoded.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class DataPayload extends JsonPayload {

    /**
     * The three option defaults are not constructor arguments, so every instance sends "1", "1"
     * and "0".
     */
    private String type = "1", pin_option = "1", prepaid_option = "0", alias, acn_no, phone_no, pin, amt, dest_no, network, productID;

    protected String cmd = "VL";

    public DataPayload(String alias, String acn_no, String phone_no, String pin, String amt, String dest_no, String network, String productID) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.pin = pin;
        this.amt = amt;
        this.dest_no = dest_no;
        this.network = network;
        this.productID = productID;
    }

    public String toUrlRsaPayload() {

        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Serialising against the runtime class means fields added by a subclass are included too.
        String jsonInString = gson.toJson(this, this.getClass());
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }
}
