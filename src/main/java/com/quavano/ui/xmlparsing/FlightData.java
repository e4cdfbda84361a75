/*
 * One parsed result: a recommended segment's duration wrapper and flight details, plus the total
 * amount of the AOP element that contained it. FlightDataParsing fills these, and a segment
 * without Duration leaves durationModel null.
 */
package com.quavano.ui.xmlparsing;

public class FlightData {
    private DurationModel durationModel;
    private FlightSegmentModel flightSegmentModel;
    private String amount;

    public FlightSegmentModel getFlightSegmentModel() {
        return flightSegmentModel;
    }

    public void setFlightSegmentModel(FlightSegmentModel flightSegmentModel) {
        this.flightSegmentModel = flightSegmentModel;
    }

    public DurationModel getDurationModel() {
        return durationModel;
    }

    public void setDurationModel(DurationModel durationModel) {
        this.durationModel = durationModel;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
