package com.quavano.ui.misc;

import com.velsalin.mobile.security.AccessEncoder;
import com.velsalin.mobile.security.BINEncrytor;
import com.velsalin.mobile.security.Base64Encoder;

import java.nio.charset.Charset;

import org.apache.commons.codec.digest.DigestUtils;

public class Encryptionist {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public Encryptionist() {
    }

    // Base64 of the access code that AccessEncoder derives from the PIN, keyed by the phone number
    public static String scramblePin(String pin, String phone) {
        return Base64Encoder.encode(new AccessEncoder().getESACode(phone, pin));
    }

    // The key is not part of the scheme
    public static String scramblePin(String pin, String phone, String key) {
        return scramblePin(pin, phone);
    }

    // Base64 (no spaces) of the DES encryption of the data
    public static String encrytData(String data, String key) {
        return new String(Base64Encoder.encode(BINEncrytor.encrypt(data.getBytes(UTF8), key.getBytes(UTF8))));
    }

    // Lower-case hex SHA-1 of phone + pin; seeds popBin.getOTP2
    public String getUserSyncKey(String pin, String phone) {
        return DigestUtils.shaHex(phone + pin);
    }
}
