/*
 * Buys a data bundle with the VL command, adding a productID to the airtime-style fields. Every
 * request carries the fixed values type "1", pin_option "1" and prepaid_option "0".
 * toUrlRsaPayload scrambles the PIN in place, then serializes with the runtime class, RSA-encrypts
 * and URL-encodes, and repeated calls would scramble the PIN again.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletDataPayload extends JsonWalletPayload {
    /**
     * Constant defaults that are never reassigned in this class, so they are sent unchanged.
     */
    private String type = "1",
            pin_option = "1",
            prepaid_option = "0";
    protected String cmd = "VL";
    private String alias,
            acn_no,
            phone_no,
            pin,
            amt,
            dest_no,
            network,
            productID;

    public WalletDataPayload(String alias,
                             String acn_no,
                             String phone_no,
                             String pin,
                             String amt,
                             String dest_no,
                             String network,
                             String productID) {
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
        this.pin = Encryptionist.scramblePin(this.pin, phone_no);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
