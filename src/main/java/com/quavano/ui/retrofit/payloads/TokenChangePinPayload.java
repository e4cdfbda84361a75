/*
 * Reuses ChangePinPayload for a PIN change confirmed by a token, switching the command to PRCP and
 * carrying the token in an otp field.
 */
package com.quavano.ui.retrofit.payloads;

public class TokenChangePinPayload extends ChangePinPayload {
    private String otp;

    public TokenChangePinPayload(String acn_no, String phone_no, String alias, String npin, String token) {
        // The superclass constructor takes account number, alias, then phone number, so the
        // arguments are reordered from this constructor's order.
        super(acn_no, alias, phone_no, "random and ignored pin", npin);
        this.cmd = "PRCP";
        this.otp = token;
    }
}
