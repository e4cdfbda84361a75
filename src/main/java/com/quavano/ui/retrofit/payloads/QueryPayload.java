/*
 * Serializes a QUERY request with account, beneficiary account and bank code to JSON, then
 * RSA-encrypts and URL-encodes it. Fields are set once in the constructor, and toUrlRsaPayload
 * leaves the object unchanged.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class QueryPayload extends JsonPayload {
    private String cmd = "QUERY",
            alias,
            acn_no,
            ben_acc,
            bk_code,
            phone_no,
            unique_time;

    public QueryPayload(String alias, String acn_no, String ben_acc, String bk_code, String phone_no) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.ben_acc = ben_acc;
        this.bk_code = bk_code;
        this.phone_no = phone_no;
        this.unique_time = String.valueOf(System.currentTimeMillis());
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // Passing QueryPayload.class serializes this class's fields and its superclasses' fields,
        // so fields added by a subclass would be left out.
        String jsonPayload = gson.toJson(this, QueryPayload.class);
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload);
        return URLEncoder.encode(encryptedPayload);
    }
}
