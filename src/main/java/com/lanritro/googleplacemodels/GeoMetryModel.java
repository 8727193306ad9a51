/*
 * Holds a geocode result's position, read from the "location" key of its geometry object.
 */
package com.lanritro.googleplacemodels;

import com.google.gson.annotations.SerializedName;

/**
 * A geocode result's geometry.
 */
public class GeoMetryModel {

    @SerializedName("location")
    private LocationModel locationModel;

    public LocationModel getLocationModel() {
        return locationModel;
    }
}
