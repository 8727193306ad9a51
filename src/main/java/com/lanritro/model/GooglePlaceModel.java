package com.lanritro.model;

/**
 * A place that matches typed text, as the place autocomplete gives it.
 */
public class GooglePlaceModel {

    private String place_id;
    private String description;

    public String getPlace_id() {
        return place_id;
    }

    public String getDescription() {
        return description;
    }
}
