package com.lanritro.googleplacemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of a Google-style geocode or reverse geocode.
 */
public class GeoCodeModel {

    @SerializedName("results")
    private List<ResultGeoCodeModel> resultGeoCodeList;

    public List<ResultGeoCodeModel> getResultGeoCodeList() {
        return resultGeoCodeList;
    }
}
