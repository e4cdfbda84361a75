/*
 * Holds one custom permission name as a string constant.
 */
package com.velsalin.masterpass.qreader;

public final class permissions {

    public static final String QR = "com.velsalin.masterpass.qreader.permission.QR";
}
