/*
 * Builds and checks a hex access code for a mobile number and PIN. getESACode caps the PIN and
 * hands it to code(). isESACodeOkay XORs the hex back to recover the PIN and accepts the code only
 * when encoding that PIN again gives the same string, ignoring case.
 */
package com.velsalin.mobile.security;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Access code of a PIN: hex(pin XOR SHA-256(mobile)) + hex(first 4 bytes of SHA-256(mobile + ":" + pin)).
 * The PIN is taken as UTF-8, at most 32 bytes.
 */
public class AccessEncoder {
  private static final Charset UTF8 = Charset.forName("UTF-8");

  public AccessEncoder() {
  }

  public String getESACode(String mobile, String pin) {
    byte[] p = pin.getBytes(UTF8);
    // The 32-byte cap matches the digest length used as the XOR key; PINs that share their first
    // 32 bytes give the same code.
    return code(mobile, p.length > 32 ? Arrays.copyOf(p, 32) : p);
  }

  public boolean isESACodeOkay(String code, String mobile) {
    // Length must be even and between 8 (empty PIN plus the 8 hex tag digits) and 72 (32 PIN bytes
    // as 64 hex plus 8).
    if (code == null || code.length() < 8 || code.length() % 2 != 0 || code.length() > 72) return false;
    byte[] k = sha256(mobile.getBytes(UTF8));
    // e.g. a 16-character code from a 4-digit PIN gives (16 - 8) / 2 = 4 PIN bytes.
    byte[] p = new byte[(code.length() - 8) / 2];
    try {
      for (int i = 0; i < p.length; i++)
        p[i] = (byte) (Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16) ^ k[i]);
    } catch (NumberFormatException e) {
      return false;
    }
    return code.equalsIgnoreCase(code(mobile, p));
  }

  public String getSystemDate() {
    // Fourteen digits in the device's default time zone.
    return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
  }

  private static String code(String mobile, byte[] pin) {
    byte[] k = sha256(mobile.getBytes(UTF8));
    byte[] enc = new byte[pin.length];
    for (int i = 0; i < pin.length; i++) enc[i] = (byte) (pin[i] ^ k[i]);
    ByteArrayOutputStream tagIn = new ByteArrayOutputStream();
    byte[] prefix = (mobile + ":").getBytes(UTF8);
    tagIn.write(prefix, 0, prefix.length);
    tagIn.write(pin, 0, pin.length);
    return hex(enc) + hex(Arrays.copyOf(sha256(tagIn.toByteArray()), 4));
  }

  private static byte[] sha256(byte[] b) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(b);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x & 0xff));
    return sb.toString();
  }
}
