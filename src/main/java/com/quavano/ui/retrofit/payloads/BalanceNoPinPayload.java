/*
 * A balance request without a PIN, sent with command BNP.
 */
package com.quavano.ui.retrofit.payloads;

public class BalanceNoPinPayload extends BalancePayload {

    public BalanceNoPinPayload(String acn_no, String phone_no, String alias) {
        super(acn_no, phone_no, alias, "");
        // Runs after the parent constructor, replacing its B with BNP in the shared protected
        // field that is serialized.
        cmd = "BNP";
    }
}
