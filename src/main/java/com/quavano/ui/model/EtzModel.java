package com.quavano.ui.model;

/**
 * Fixed values sent with every request. The gateway stand-in uses the same ones.
 */
public class EtzModel {

    public static final String appID = "UNITYMOBILE";
    public static final String _appId = "UNITY";
    public static final String WalletID = "UNITYWALLET";
    public static final String WalletAlias = "POCKETMONI";
    public static final String d_id = "ANDROID";
    public static final String bver = "1.0";
    public static final String OSV = "ANDROID";
    public static final String COUNTRY = "NG";
    public static final String BANK_ACCOUNT_TYPE = "CA";
    public static final String UNITY_BANK_CODE = "215";
}
