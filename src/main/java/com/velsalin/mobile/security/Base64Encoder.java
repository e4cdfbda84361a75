/*
 * Base64 helpers: strings are encoded as UTF-8, byte arrays come back as char arrays, and decode
 * reverses the char form.
 */
package com.velsalin.mobile.security;

import android.util.Base64;

import java.nio.charset.Charset;

/** Standard Base64 with '=' padding and no line breaks. */
public class Base64Encoder {
  public static String encode(String s) {
    return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
  }

  public static char[] encode(byte[] data) {
    return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
  }

  public static byte[] decode(char[] data) {
    return Base64.decode(new String(data), Base64.DEFAULT);
  }
}
