/*
 * Holds one past trip's destination and pickup, each as an address with latitude and longitude,
 * read-only through getters. Coordinates are primitive doubles, so a missing one reads 0.0, which
 * is itself a valid coordinate, instead of null.
 */
package com.lanritro.model;

/**
 * A place the passenger went to or was picked up at before.
 */
public class PreviousDestinationList {

    private String destinationAddress;
    private double destinationLatitude;
    private double destinationLongitude;
    private String sourceAddress;
    private double sourceLatitude;
    private double sourceLongitude;

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public double getDestinationLatitude() {
        return destinationLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public double getSourceLatitude() {
        return sourceLatitude;
    }

    public double getSourceLongitude() {
        return sourceLongitude;
    }
}
