/*
 * Builds the CHANGEPASS request. `toUrlRsaPayload` replaces both passwords with the output of
 * Encryption.getEncryptedPassword. It then serialises them with the account fields and inherited
 * JsonPayload fields, RSA-encrypts the JSON and URL-encodes it.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.util.Encryption;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class ChangePasswordPayload extends JsonPayload {

    private String cmd = "CHANGEPASS";

    private String acn_no;
    private String phone_no;

    private String alias;
    private String oldpassword;
    private String newpassword;


    public ChangePasswordPayload(String acn_no, String phone_no, String alias, String oldpassword, String newPassword) {
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.alias = alias;
        this.oldpassword = oldpassword;
        this.newpassword = newPassword;
    }

    public String toUrlRsaPayload() {
        // Both password fields are overwritten in place, so the method must run only once per
        // instance. A second call would encrypt values that are already encrypted.
        oldpassword = Encryption.getEncryptedPassword(oldpassword);
        newpassword = Encryption.getEncryptedPassword(newpassword);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Because the class is given explicitly, fields declared only by a subclass would be left
        // out of the JSON.
        String jsonInString = gson.toJson(this, ChangePasswordPayload.class);
        return URLEncoder.encode(Encryptor.encryptRSA(jsonInString));
    }

}
