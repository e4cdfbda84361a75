package com.velsalin.masterpass.qreader.security;

/** Same PIN scrambling as the bank app. */
public class Encryptionist {
    public static String scramblePin(String pin, String phone) {
        return com.quavano.ui.misc.Encryptionist.scramblePin(pin, phone);
    }
}
