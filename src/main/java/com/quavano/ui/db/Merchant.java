/*
 * Holder of a merchant code and a name, both set only by the constructor.
 */
package com.quavano.ui.db;

/**
 * A saved merchant beneficiary.
 */
public class Merchant {

    String merchantCode;
    String name;

    // constructor
    public Merchant(String merchantCode, String name) {
        this.merchantCode = merchantCode;
        this.name = name;
    }
}
