/*
 * Bill-payment request that adds a `type` field to what BillPaymentsPayload carries. The int
 * argument is stored as its decimal string, so 4 is sent as "4".
 */
package com.quavano.ui.retrofit.payloads;

public class CableBillPaymentsPayload extends BillPaymentsPayload {

    private String type;

    public CableBillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin, int type) {
        super(alias, acn_no, phone_no, amt, cust_id, merch_alias, pin);
        this.type = String.valueOf(type);
    }
}
