/*
 * Requests transaction history (BTH) for an account, with a type, bank name, account and two
 * address lines. The fields are serialized to JSON, RSA-encrypted and URL-encoded. Fields are set
 * only in the constructor and are only read during serialization.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class TransHistoryPayload extends JsonPayload {
    private String cmd = "BTH",
            type,
            alias,
            acn_no,
            phone_no,
            bankName,
            account,
            addressLine1,
            addressLine2;

    /**
     * The phone parameter is stored as phone_no. Any argument passed as null is left out of the
     * JSON, because Gson skips null fields by default.
     */
    public TransHistoryPayload(String alias, String acn_no, String phone, String type, String bankName, String account, String addressLine1, String addressLine2) {
        this.type = type;
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone;
        this.bankName = bankName;
        this.account = account;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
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
