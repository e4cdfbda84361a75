/*
 * Holder for a utility beneficiary; company name, service id and name are assigned once in the
 * constructor.
 */
package com.quavano.ui.db;

/**
 * A saved utility beneficiary.
 */
public class Utility {

    String companyName;
    String serviceId;
    String name;

    // constructor
    public Utility(String companyName, String serviceId, String name) {
        this.companyName = companyName;
        this.serviceId = serviceId;
        this.name = name;
    }
}
