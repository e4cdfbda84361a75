/*
 * Wallet bill query that overwrites the inherited `msgType` with "3" once the
 * WalletBillQueryPayload constructor has finished.
 */
package com.quavano.ui.retrofit.payloads;

public class CableWalletBillQueryPayload extends WalletBillQueryPayload {


    public CableWalletBillQueryPayload(String alias, String acn_no, String phone_no, String merch_alias, String cust_id) {
        super(alias, acn_no, phone_no, merch_alias, cust_id);
        msgType = "3";
    }

}
