/*
 * Stored in fields named lat and lng; boxed, so an absent value stays null.
 */
package com.lanritro.googleplacemodels;

/**
 * A position in degrees.
 */
public class LocationModel {

    private Double lat;
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
