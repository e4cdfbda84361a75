/*
 * Read-only city and airport-code pair; no constructor or setter here assigns either field.
 */
package com.quavano.ui.airline;

/**
 * One entry of cities.json: {"city","airportCode"}.
 */
public class CityModel {

    private String city;
    private String airportCode;

    public String getCity() {
        return city;
    }

    public String getAirportCode() {
        return airportCode;
    }
}
