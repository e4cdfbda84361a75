/*
 * Wallet bill-payment request that adds a `type` field to the WalletBillPaymentsPayload fields.
 * The int argument is stored as a string, so 4 becomes "4".
 */
package com.quavano.ui.retrofit.payloads;

public class CableWalletBillPaymentsPayload extends WalletBillPaymentsPayload {

    private String type;

    public CableWalletBillPaymentsPayload(String alias, String acn_no, String phone_no, String amt, String cust_id, String merch_alias, String pin, int type) {
        super(alias, acn_no, phone_no, amt, cust_id, merch_alias, pin);
        this.type = String.valueOf(type);
    }
}
