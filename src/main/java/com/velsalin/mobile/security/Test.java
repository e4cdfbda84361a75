/*
 * Builds an ESA code for a sample mobile number and code, then prints whether AccessEncoder
 * accepts it for that number.
 */
package com.velsalin.mobile.security;

public class Test {
    public Test() {
    }
  public static void main(String[] args) {
      new Test().run();
  }

  public void run(){
    AccessEncoder enCoder = new AccessEncoder();
    String en = enCoder.getESACode("2348000000001","8468");
    System.out.println(" ESA:"+en);
    System.out.println(enCoder.isESACodeOkay(en,"2348000000001")); 
  }
  private void run2(){
    MobileProtector mo = new MobileProtector();
    
  }
}
