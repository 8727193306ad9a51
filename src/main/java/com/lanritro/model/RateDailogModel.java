/*
 * Holds a tour id, first name and photo address as strings, each with a getter and a setter. It
 * can be built or changed field by field, and no value is validated.
 */
package com.lanritro.model;

/**
 * The trip and driver that the rating dialog asks about.
 */
public class RateDailogModel {

    private String tourId;
    private String firstName;
    private String dPhotoUrl;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public void setdPhotoUrl(String dPhotoUrl) {
        this.dPhotoUrl = dPhotoUrl;
    }
}
