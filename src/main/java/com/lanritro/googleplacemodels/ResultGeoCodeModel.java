/*
 * Maps "formatted_address" and "geometry" onto these fields. The position is reached through
 * getGeoMetryModel().getLocationModel().
 */
package com.lanritro.googleplacemodels;

import com.google.gson.annotations.SerializedName;

/**
 * One geocode result: an address and its position.
 */
public class ResultGeoCodeModel {

    @SerializedName("formatted_address")
    private String formattedAddress;
    /**
     * Either getter returns null when its key is missing from the reply.
     */
    @SerializedName("geometry")
    private GeoMetryModel geoMetryModel;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public GeoMetryModel getGeoMetryModel() {
        return geoMetryModel;
    }
}
