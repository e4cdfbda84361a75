package com.quavano.ui.db;

/**
 * A saved postpaid beneficiary.
 */
public class Postpaid {

    String name;
    String phoneNumber;
    String network;

    // Empty constructor
    public Postpaid() {

    }
}
