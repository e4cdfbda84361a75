/*
 * Encrypts and decrypts bytes with single DES in ECB mode. A 3-byte key becomes those 3 bytes
 * followed by five 'F' bytes, and bytes past the eighth are ignored. Cipher errors come out as
 * IllegalArgumentException.
 */
package com.velsalin.mobile.security;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES/ECB/PKCS5Padding; the key is the first 8 bytes of the given key, padded with 'F' if shorter. */
public class BINEncrytor {
  public BINEncrytor() {
  }

  public static byte[] encrypt(byte[] data, byte[] key) {
    return des(Cipher.ENCRYPT_MODE, data, key);
  }

  public static byte[] decrypt(byte[] data, byte[] key) {
    return des(Cipher.DECRYPT_MODE, data, key);
  }

  private static byte[] des(int mode, byte[] data, byte[] key) {
    byte[] k = {'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F'};
    System.arraycopy(key, 0, k, 0, Math.min(8, key.length));
    try {
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(mode, new SecretKeySpec(k, "DES"));
      return cipher.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
