package com.velsalin.masterpass.qreader.security;

/** Same scheme as the bank app's request encryption. */
public class Encryptor {
    public static String encryptRSA(String json) {
        return com.quavano.ui.util.Encryptor.encryptRSA(json);
    }
}
