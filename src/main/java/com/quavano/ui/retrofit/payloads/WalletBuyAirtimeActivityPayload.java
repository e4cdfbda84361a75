/*
 * Buys airtime from a wallet with the VL command, carrying amount, destination number and network.
 * Two fixed options, pin_option "1" and prepaid_option "0", are serialized with every request.
 * toUrlRsaPayload scrambles the PIN against the sender's phone number and replaces the stored
 * value. It then builds JSON with the runtime class, RSA-encrypts and URL-encodes it, so call it
 * once per instance.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletBuyAirtimeActivityPayload extends JsonWalletPayload {
    private String pin_option = "1",
        prepaid_option = "0";
    /**
     * Protected so a subclass can switch the command before serialization.
     */
    protected String cmd = "VL";
    private String alias,
        acn_no,
        phone_no,
        pin,
        amt,
        dest_no,
        network;


    public WalletBuyAirtimeActivityPayload(String alias,
                                           String acn_no,
                                           String phone_no,
                                           String pin,
                                           String amt,
                                           String dest_no,
                                           String network)  {
            this.alias = alias;
            this.acn_no = acn_no;
            this.phone_no = phone_no;
            this.pin = pin;
            this.amt = amt;
            this.dest_no = dest_no;
            this.network = network;
        }

    public String toUrlRsaPayload() {
        // Scrambled against phone_no, the sender's number, not dest_no.
        pin = Encryptionist.scramblePin(pin, phone_no);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
