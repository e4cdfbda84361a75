/*
 * Builds a bank transfer with command TAM from an account, amount, beneficiary account and bank
 * code. The optional beneficiary number and description are set separately before toUrlRsaPayload
 * scrambles the pin, serializes the object, RSA-encrypts it and URL-encodes it.
 */
package com.quavano.ui.retrofit.payloads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.misc.Encryptionist;
import com.quavano.ui.util.Encryptor;

import java.net.URLEncoder;

public class BankTransferPayload extends JsonPayload {

    private String alias;
    private String acn_no;
    private String phone_no;
    private String ben_num;
    private String ben_acc;
    private String bk_code;
    private String pin;
    private String amt;
    /**
     * Defaults to an empty string, so desc is always present. ben_num has no default and is left
     * out of the JSON unless setBen_num is called.
     */
    private String desc = "";
    private String cmd = "TAM";

    public BankTransferPayload(String alias, String acn_no, String phone_no, String amt, String ben_acc, String bk_code, String pin) {
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.amt = amt;
        this.ben_acc = ben_acc;
        this.bk_code = bk_code;
        this.pin = pin;
    }

    public void setBen_num(String ben_num) {
        this.ben_num = ben_num;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String toUrlRsaPayload() {
        pin = Encryptionist.scramblePin(pin,phone_no);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // The class literal, rather than getClass(), tells Gson to write only the fields of
        // BankTransferPayload and its superclasses, so any subclass field would be omitted.
        String raw = gson.toJson(this, BankTransferPayload.class);

        return URLEncoder.encode(Encryptor.encryptRSA(raw));
    }
}
