/*
 * Carrier for the airline search request's message, mobile, appid and token. The no-argument
 * constructor leaves all four null, and since there are no setters, only code that writes fields
 * directly can fill them afterwards.
 */
package com.quavano.ui.airline;

/**
 * The four values of the airline search request.
 */
public class AirlineRequestParams {

    private String message;
    private String mobile;
    private String appid;
    private String token;

    public AirlineRequestParams() {
    }

    public AirlineRequestParams(String message, String mobile, String appid, String token) {
        this.message = message;
        this.mobile = mobile;
        this.appid = appid;
        this.token = token;
    }

    public String getMessage() {
        return message;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAppid() {
        return appid;
    }

    public String getToken() {
        return token;
    }
}
