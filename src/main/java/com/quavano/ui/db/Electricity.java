/*
 * Holder for an electricity beneficiary. The constructor takes meter number, meter type, zone name
 * and name in that order, and there is no setter.
 */
package com.quavano.ui.db;

/**
 * A saved electricity beneficiary.
 */
public class Electricity {

    String meterNumber;
    String meterType;
    String zoneName;
    String name;

    // constructor
    public Electricity(String meterNumber, String meterType, String zoneName, String name) {
        this.meterNumber = meterNumber;
        this.meterType = meterType;
        this.zoneName = zoneName;
        this.name = name;
    }
}
