/*
 * Start stores a new Timer in a static field, replacing any earlier one.
 */
package com.quavano.ui.util;

import android.app.Activity;

import java.util.Timer;

public class InactivityHandler {
    private static Timer inactivityTimer;

    public static void Start(Activity activity) {
        inactivityTimer = new Timer();
    }
}
