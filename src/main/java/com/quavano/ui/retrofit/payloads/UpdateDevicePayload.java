/*
 * Extends the login request for a device update by setting MG to "U" and adding a PIN field, and
 * setup only defers to LoginPayload.
 */
package com.quavano.ui.retrofit.payloads;

import android.content.Context;

public class UpdateDevicePayload extends LoginPayload {
    private String pin;

    public UpdateDevicePayload(String phone_no, String password, String pin) {
        super(phone_no, password);
        this.MG = "U"; // update type is U
        this.pin = pin;
    }

    @Override
    protected void setup(Context appContext) {
        super.setup(appContext);
    }
}
