/*
 * Bill query that sets `msgType` to "3" after the BillQueryPayload constructor has run, which
 * replaces any value that constructor stored.
 */
package com.quavano.ui.retrofit.payloads;

public class CableBillQueryPayload extends BillQueryPayload {


    public CableBillQueryPayload(String alias, String acn_no, String phone_no, String merch_alias, String cust_id) {
        super(alias, acn_no, phone_no, merch_alias, cust_id);
        msgType = "3";
    }

}
