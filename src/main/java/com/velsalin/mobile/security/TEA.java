/*
 * Encrypts whole byte arrays with a 128-bit key read as four big-endian ints, each 8-byte block on
 * its own with no chaining. decrypt runs the rounds in reverse, then reads the stored length and
 * checks that it fits before copying the data out.
 */
package com.velsalin.mobile.security;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * TEA (32 cycles, delta 0x9E3779B9) over 8-byte blocks. The data is prefixed with its 4-byte
 * length and zero-padded to a multiple of 8, so decrypt gives back the original bytes.
 */
public class TEA {
  private static final int DELTA = 0x9E3779B9;
  private final int[] k = new int[4];

  public TEA(byte[] key) {
    if (key.length < 16) throw new IllegalArgumentException("TEA needs a 16-byte key");
    // ByteBuffer reads big-endian by default; key bytes past the 16th are ignored.
    ByteBuffer.wrap(key, 0, 16).asIntBuffer().get(k);
  }

  public byte[] encrypt(byte[] data) {
    // e.g. 5 data bytes: (5 + 4 + 7) / 8 * 8 = 16, so two blocks; the unused bytes stay zero from
    // allocate.
    ByteBuffer b = ByteBuffer.allocate((data.length + 4 + 7) / 8 * 8);
    b.putInt(data.length).put(data);
    for (int i = 0; i < b.capacity(); i += 8) {
      int v0 = b.getInt(i), v1 = b.getInt(i + 4), sum = 0;
      for (int n = 0; n < 32; n++) {
        sum += DELTA;
        v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
        v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
      }
      b.putInt(i, v0).putInt(i + 4, v1);
    }
    return b.array();
  }

  public byte[] decrypt(byte[] data) {
    if (data.length == 0 || data.length % 8 != 0) throw new IllegalArgumentException("not TEA data");
    ByteBuffer b = ByteBuffer.wrap(data.clone());
    for (int i = 0; i < data.length; i += 8) {
      // Starts from DELTA * 32, which wraps in int exactly as the 32 additions in encrypt did.
      int v0 = b.getInt(i), v1 = b.getInt(i + 4), sum = DELTA * 32;
      for (int n = 0; n < 32; n++) {
        v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
        v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
        sum -= DELTA;
      }
      b.putInt(i, v0).putInt(i + 4, v1);
    }
    int len = b.getInt(0);
    // e.g. 16 bytes of input allow a stored length of 0 to 12.
    if (len < 0 || len > data.length - 4) throw new IllegalArgumentException("not TEA data");
    return Arrays.copyOfRange(b.array(), 4, 4 + len);
  }
}
