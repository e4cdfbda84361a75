/*
 * Holder for a cable beneficiary whose three values are fixed at construction; nothing here
 * changes them afterwards.
 */
package com.quavano.ui.db;

/**
 * A saved cable TV beneficiary.
 */
public class Cable {

    String cableProvider;
    String serviceId;
    String name;

    // constructor
    public Cable(String cableProvider, String serviceId, String name) {
        this.cableProvider = cableProvider;
        this.serviceId = serviceId;
        this.name = name;
    }
}
