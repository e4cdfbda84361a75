/*
 * Plain holder for one flight segment read from a FlightSegment element. Every field is kept as
 * the raw XML text, without parsing times or numbers. The parser uses the no-argument constructor
 * and the setters, so fields the XML omits stay null.
 */
package com.quavano.ui.xmlparsing;

public class FlightSegmentModel {

    /**
     * Package-private, so classes in this package can read and write the fields without the
     * accessors.
     */
    String DepAirportName;
    String DepTime;
    String FlightNo;
    String ArrTime;
    String DepCityName;
    String ArrCityName;
    String AirName;

    /**
     * FlightDataParsing never sets this and keeps segment durations in DurationModel, so it stays
     * null for parsed segments.
     */
    String Duration;

    public FlightSegmentModel() {

    }

    /**
     * All arguments are strings, so callers must keep this order: departure airport, departure
     * time, flight number, arrival time, departure city, arrival city, airline name.
     */
    public FlightSegmentModel(String DepAirportName, String DepTime,
                              String FlightNo, String ArrTime, String DepCityName, String ArrCityName, String AirName) {
        this.DepAirportName = DepAirportName;
        this.DepTime = DepTime;
        this.FlightNo = FlightNo;
        this.ArrTime = ArrTime;
        this.DepCityName = DepCityName;
        this.ArrCityName = ArrCityName;
        this.AirName = AirName;
        this.Duration = Duration;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String Duration) {
        this.Duration = Duration;
    }

    public String getDepAirportName() {
        return DepAirportName;
    }

    public void setDepAirportName(String DepAirportName) {
        this.DepAirportName = DepAirportName;
    }

    public String getDepTime() {
        return DepTime;
    }

    public void setDepTime(String DepTime) {
        this.DepTime = DepTime;
    }

    public String getFlightNo() {
        return FlightNo;
    }

    public void setFlightNo(String FlightNo) {
        this.FlightNo = FlightNo;
    }

    public String getArrTime() {
        return ArrTime;
    }

    public void setArrTime(String ArrTime) {
        this.ArrTime = ArrTime;
    }

    public String getDepCityName() {
        return DepCityName;
    }

    public void setDepCityName(String DepCityName) {
        this.DepCityName = DepCityName;
    }

    public String getArrCityName() {
        return ArrCityName;
    }

    public void setArrCityName(String ArrCityName) {
        this.ArrCityName = ArrCityName;
    }

    public String getAirName() {
        return AirName;
    }

    public void setAirName(String AirName) {
        this.AirName = AirName;
    }
}
