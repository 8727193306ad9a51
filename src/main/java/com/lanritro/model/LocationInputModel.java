/*
 * Collects pickup and drop coordinates through setters only. They are boxed Doubles, so any
 * coordinate left unset stays null rather than 0.0.
 */
package com.lanritro.model;

/**
 * A pickup and a destination to check against the service area.
 */
public class LocationInputModel {

    private Double sLatitude;
    private Double sLongitude;
    private Double dLatitude;
    private Double dLongitude;

    public void setsLatitude(Double sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(Double sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setdLatitude(Double dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(Double dLongitude) {
        this.dLongitude = dLongitude;
    }
}
