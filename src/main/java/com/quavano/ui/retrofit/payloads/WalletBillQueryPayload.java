/*
 * Queries a wallet bill (BILLQUERY) for a merchant alias and customer id. The fields are
 * serialized to JSON, RSA-encrypted and URL-encoded without changing any field. msgType defaults
 * to "1" and is protected, so a subclass may replace it before serialization.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class WalletBillQueryPayload extends JsonWalletPayload {
    /**
     * Written to the JSON on every call, because it is non-null unless a subclass clears it.
     */
    protected String msgType = "1";
    private String cmd = "BILLQUERY",
            alias,
            acn_no,
            phone_no,
            merch_alias,
            cust_id;

    public WalletBillQueryPayload(String alias, String acn_no, String phone_no, String merch_alias, String cust_id) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.merch_alias = merch_alias;
        this.cust_id = cust_id;
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
