/*
 * Carries a favourite place's nickname, address, coordinates and place id, plus a source flag and
 * a tour id. Only the nickname and address can be read back; every other field only has a setter.
 */
package com.lanritro.model;

/**
 * A place to save as a favourite location.
 */
public class AddLocationModel {

    private String favouriteNickname;
    private String favouriteAddress;
    /**
     * Boxed Doubles, so the coordinates stay null until set rather than defaulting to 0.
     */
    private Double favouriteLatitude;
    private Double favouriteLongitude;
    private String favouritePlaceId;
    private boolean source;
    private String tourId;

    public String getFavouriteNickname() {
        return favouriteNickname;
    }

    public void setFavouriteNickname(String favouriteNickname) {
        this.favouriteNickname = favouriteNickname;
    }

    public String getFavouriteAddress() {
        return favouriteAddress;
    }

    public void setFavouriteAddress(String favouriteAddress) {
        this.favouriteAddress = favouriteAddress;
    }

    public void setFavouriteLatitude(Double favouriteLatitude) {
        this.favouriteLatitude = favouriteLatitude;
    }

    public void setFavouriteLongitude(Double favouriteLongitude) {
        this.favouriteLongitude = favouriteLongitude;
    }

    public void setFavouritePlaceId(String favouritePlaceId) {
        this.favouritePlaceId = favouritePlaceId;
    }

    public void setSource(boolean source) {
        this.source = source;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }
}
