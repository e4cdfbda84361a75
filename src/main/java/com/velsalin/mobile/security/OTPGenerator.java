/*
 * Generates one-time passwords; generate ignores its mobile number, key and time arguments.
 */
package com.velsalin.mobile.security;

public class OTPGenerator {
  public OTPGenerator() {
  }

  // Not implemented: always returns -1
  public int generate(String mobileNumber,String secretKey,String epochTime) {
    return -1;
  }
}
