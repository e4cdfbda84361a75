/*
 * Gson target for the push registration reply; GcmRegService treats responseCode "0" as success.
 */
package com.quavano.ui.retrofit;

public class GcmRespParams {
    private String responseCode;
    private String responseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
