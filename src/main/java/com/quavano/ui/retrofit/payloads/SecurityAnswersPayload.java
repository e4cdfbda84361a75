/*
 * Adds a message field to the security-question request, and the parent serializes with
 * getClass(), so message is written into the encrypted JSON beside the inherited fields.
 */
package com.quavano.ui.retrofit.payloads;

public class SecurityAnswersPayload extends SecurityQuestionsPayload {

    private String message;

    public SecurityAnswersPayload(String alias, String acn_no, String phone_no, String type, String message) {
        super(alias, acn_no, phone_no, type);
        this.message = message;
    }
}
