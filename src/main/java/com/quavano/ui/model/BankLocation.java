/*
 * Read-only holder of one bank location's name, address and latitude and longitude as doubles.
 * There are no setters or constructor, so only a parser that writes fields directly can fill them.
 */
package com.quavano.ui.model;

/**
 * One entry of the bank_location array in atm_locator_1.json.
 */
public class BankLocation {

    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
