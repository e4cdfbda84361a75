package com.quavano.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Airtime top-up opened from Login before signing in: the AirtimeTopup screen and flow with the
 * accounts and phone number saved by the last login, no menu icon, and back to Login when done.
 */
public class AirtimeTopupExt extends AirtimeTopup {

    @Override
    protected String gatewayBase() {
        return "https://payments.example/MobileGate/";
    }

    @Override
    protected Class<?> screenToReturnTo() {
        return Login.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageNav.setVisibility(View.GONE);
    }
}
