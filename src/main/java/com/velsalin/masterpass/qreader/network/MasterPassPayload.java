/*
 * Request body for a QR payment: fixed defaults plus caller-supplied account, amount, PIN and QR
 * data. Gson serializes it, so the field names become the JSON keys.
 */
package com.velsalin.masterpass.qreader.network;

import com.velsalin.masterpass.qreader.security.Encryptionist;
import com.velsalin.masterpass.qreader.security.Encryptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.payloads.JsonPayload;

import java.net.URLEncoder;

public class MasterPassPayload extends JsonPayload{

    private String senderName;
    /**
     * Renaming any field changes the JSON key the server receives.
     */
    private String senderBankCode = EtzModel.UNITY_BANK_CODE;
    private String desc = "Masterpass";
    private String ben_num = "2348000000001";
    private String ben_acc = "2025477896";
    private String bk_code = "339";
    private String cmd = "MPASS";
    private String alias;
    private String acn_no;
    private String phone_no;
    private String amt;
    private String pin;
    private String qrData;

    public MasterPassPayload(String appid, String alias,String acn_no,
                             String phone_no, String amt, String pin,
                             String qrData) {
        // appid is inherited from JsonPayload rather than declared here.
        this.appid = appid;
        this.alias = alias;
        this.acn_no = acn_no;
        this.phone_no = phone_no;
        this.amt = amt;
        this.pin = pin;
        this.qrData = qrData;
    }

    public void setBen_num(String ben_num){
        this.ben_num = ben_num;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Scrambles the PIN in place using the phone number and serializes the runtime class without
     * HTML escaping. It then RSA-encrypts the JSON and URL-encodes the result.
     */
    public String toUrlRsaPayload() {
        // pin is overwritten, so calling this twice scrambles an already scrambled value.
        pin = Encryptionist.scramblePin(pin,phone_no);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(this,getClass());
        String enc = Encryptor.encryptRSA(json);
        return URLEncoder.encode(enc);
    }
}
