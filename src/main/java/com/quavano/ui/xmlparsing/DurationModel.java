/*
 * Wraps one duration string read from a segment's Duration element.
 */
package com.quavano.ui.xmlparsing;

public class DurationModel {

    String Duration;

    DurationModel(String duration) {
        DurationModel.this.Duration = duration;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }
}
