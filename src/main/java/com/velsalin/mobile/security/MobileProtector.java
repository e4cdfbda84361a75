/*
 * Turns strings into Base64 text by encrypting them, and back again, with either BINEncrytor or a
 * TEA cipher chosen by a boolean flag. Each direction prints its intermediate bytes to standard
 * output. A decrypt method undoes only its matching encrypt method, so the key and flag must match
 * on both sides.
 */
package com.velsalin.mobile.security;

public class MobileProtector {
  BINEncrytor des = new BINEncrytor();


  public MobileProtector() {
  }

  public String encrytData(String s, String key) {
    // The string and the key become bytes in the platform default charset, so both sides must
    // share that charset.
    byte[] encdata = BINEncrytor.encrypt(s.getBytes(), key.getBytes());
    System.out.println("Encryted:" + new String(encdata));
    String encoded = new String(Base64Encoder.encode(encdata));
    System.out.println("Encoded:" + encoded);
    return encoded;
  }

  public String encrytData(String s, String key, boolean ctype) {
    // A flag of false selects BINEncrytor; true selects TEA with a padded key.
    return ctype == false ? encrytData(s, key) : TEncryt(s, key);
  }

  public String decrytData(String s, String key) {
    // Base64 is undone first, which reverses the last step of encrytData.
    byte[] encdata = Base64Encoder.decode(s.toCharArray());
    System.out.println("Decoded:" + new String(encdata));
    byte[] decdata = BINEncrytor.decrypt(encdata, key.getBytes());
    return new String(decdata);
  }

  public String decrytData(String s, String key, boolean ctype) {
    return ctype == false ? decrytData(s, key) : TDecryt(s, key);
  }

  private String TEncryt(String s, String key) {
    String ss = "FFFFFFFFFFFFFFFF";
    // TEA needs a 16-byte key; short keys are padded with 'F'
    String s1 =
      (key.trim().length() < 16) ? key + ss.substring(0, 16 - key.length()) : key;
    // For example, key "8468" becomes "8468FFFFFFFFFFFF". Keys of 16 or more characters pass
    // unchanged.
    TEA tea = new TEA(s1.getBytes());
    byte[] encdata = tea.encrypt(s.getBytes());
    System.out.println("Encryted:" + new String(encdata));
    String encoded = new String(Base64Encoder.encode(encdata));
    System.out.println("Encoded:" + encoded);
    return encoded;
  }

  private String TDecryt(String s, String key) {
    String ss = "FFFFFFFFFFFFFFFF";
    // TEA needs a 16-byte key; short keys are padded with 'F'
    String s1 =
      (key.trim().length() < 16) ? key + ss.substring(0, 16 - key.length()) : key;
    TEA tea = new TEA(s1.getBytes());
    // The steps run in the reverse order of TEncryt: Base64 decode, then TEA decrypt with the same
    // padded key.
    byte[] encdata = Base64Encoder.decode(s.toCharArray());
    System.out.println("Decoded:" + new String(encdata));
    byte[] decdata = tea.decrypt(encdata);
    return new String(decdata);
  }
}
