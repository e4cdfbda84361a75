/*
 * Sends an SQ request with alias, account, phone and a caller-chosen type, serialized to JSON,
 * RSA-encrypted and URL-encoded. Subclasses such as SecurityAnswersPayload reuse this method for
 * their own encoding.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class SecurityQuestionsPayload extends JsonPayload {
    private String cmd = "SQ";
    private String alias;
    private String acn_no;
    private String phone_no;
    private String type;

    public SecurityQuestionsPayload(String alias, String acn_no, String phone_no, String type) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.type = type;
    }

    public String toUrlRsaPayload() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // Serializing by this.getClass() rather than SecurityQuestionsPayload.class is what lets a
        // subclass's extra fields, such as message, reach the JSON.
        String jsonPayload = gson.toJson(this, this.getClass());
        String encryptedPayload = Encryptor.encryptRSA(jsonPayload); // encrypted payload
        String urlEncPayload = URLEncoder.encode(encryptedPayload); // URL encoded payload
        return urlEncPayload;
    }
}
