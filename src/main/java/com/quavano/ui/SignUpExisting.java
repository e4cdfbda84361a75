package com.quavano.ui;

import android.os.Bundle;

import com.quavano.ui.util.Util;

/**
 * The sign-up of an existing customer: the SignUp form and flow, with the phone and first
 * account already stored on this device filled in.
 */
public class SignUpExisting extends SignUp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneField.setText(Util.retriveStringData(this, "phonenumber"));
        String acc = Util.retriveStringData(this, "acc0");
        if (acc.length() > 6) {
            accountField.setText(acc.substring(6));
        }
    }
}
