/*
 * Write-only request body with one String field per JSON key and one setter per field. There are
 * no getters, so the values leave only by serialisation. A field whose setter is never called
 * stays null, and under Gson's default settings a null field is left out of the JSON, so a request
 * then carries only the keys its caller set.
 */
package com.quavano.ui.model;

/**
 * Request bean serialised by Gson; its field names are the JSON keys.
 */
public class RootObjectMobile {

    private String access_code;
    private String acn_no;
    private String act_type;
    private String alias;
    /**
     * amt is a String, so the amount is sent exactly as the caller formatted it, with no numeric
     * check here.
     */
    private String amt;
    private String appid;
    private String ben_acc;
    private String ben_num;
    private String bk_code;
    private String bver;
    /**
     * card_no and cardnumber are separate keys; setting one leaves the other unset.
     */
    private String card_no;
    private String cardnumber;
    private String cmd;
    /**
     * country and countryCode are likewise independent keys.
     */
    private String country;
    private String countryCode;
    private String cust_id;
    private String d_id;
    private String desc;
    private String dest_no;
    private String email;
    private String first_nm;
    private String imei;
    private String lst_nm;
    /**
     * The field is named in upper case, so it is sent as "MG", unlike the lower-case keys around
     * it.
     */
    private String MG;
    private String merch_alias;
    private String network;
    /**
     * npin, opin and pin are three separate keys, and each setter fills only its own field.
     */
    private String npin;
    private String ntw_prv;
    private String osv;
    private String opin;
    private String otp;
    private String password;
    private String phone_no;
    private String pin;
    private String ref_no;

    public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }

    public void setAcn_no(String acn_no) {
        this.acn_no = acn_no;
    }

    public void setAct_type(String act_type) {
        this.act_type = act_type;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setBen_acc(String ben_acc) {
        this.ben_acc = ben_acc;
    }

    public void setBen_num(String ben_num) {
        this.ben_num = ben_num;
    }

    public void setBk_code(String bk_code) {
        this.bk_code = bk_code;
    }

    public void setBver(String bver) {
        this.bver = bver;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public void setD_id(String d_id) {
        this.d_id = d_id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDest_no(String dest_no) {
        this.dest_no = dest_no;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_nm(String first_nm) {
        this.first_nm = first_nm;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLst_nm(String lst_nm) {
        this.lst_nm = lst_nm;
    }

    public void setMG(String MG) {
        this.MG = MG;
    }

    public void setMerch_alias(String merch_alias) {
        this.merch_alias = merch_alias;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setNpin(String npin) {
        this.npin = npin;
    }

    public void setNtw_prv(String ntw_prv) {
        this.ntw_prv = ntw_prv;
    }

    /**
     * The setter is named setOSV but writes the lower-case field osv, so the JSON key is "osv".
     */
    public void setOSV(String osv) {
        this.osv = osv;
    }

    public void setOpin(String opin) {
        this.opin = opin;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }
}
