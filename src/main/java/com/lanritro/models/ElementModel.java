package com.lanritro.models;

/**
 * The distance and time from an origin to a destination.
 */
public class ElementModel {

    private String status;
    private ValueModel distance;
    private ValueModel duration;

    public String getStatus() {
        return status;
    }

    public ValueModel getDistance() {
        return distance;
    }

    public ValueModel getDuration() {
        return duration;
    }
}
