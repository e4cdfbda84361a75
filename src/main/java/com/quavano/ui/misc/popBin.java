/*
 * Computes six-digit time-based codes from a key string with HMAC-SHA1; a null key fails at
 * getBytes.
 */
package com.quavano.ui.misc;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class popBin {
    public popBin() {
    }

    // 6-digit HOTP (RFC 4226): HMAC-SHA1 keyed with the key, counter = 30-second steps of the date
    public String getOTP2(String key, Date date) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
            // The counter is the number of 30-second steps since the epoch, sent as 8 big-endian
            // bytes; a date of 95,000 ms gives counter 3.
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(date.getTime() / 30000).array());
            // The low four bits of the last byte give an offset of 0 to 15, so o + 3 stays inside
            // the 20-byte HMAC-SHA1 output.
            int o = h[h.length - 1] & 0xf;
            // Masking the top byte clears the sign bit, so bin % 1000000 is never negative and
            // %06d pads it: 42 becomes "000042".
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format(Locale.US, "%06d", bin % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
