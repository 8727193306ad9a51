/*
 * Holds a saved place: id, nickname, address, coordinates and place id. Id and nickname have only
 * getters, place id has only a setter, and address and coordinates have both. Code can therefore
 * change where a favourite points while its id and nickname stay fixed.
 */
package com.lanritro.model;

/**
 * A saved favourite location.
 */
public class FavouriteLocationModel {

    private String favouriteLocationsId;
    private String favouriteNickname;
    private String favouriteAddress;
    /**
     * Coordinates are boxed, so a missing one is null, and unboxing it to a double would throw.
     */
    private Double favouriteLatitude;
    private Double favouriteLongitude;
    private String favouritePlaceId;

    public String getFavouriteLocationsId() {
        return favouriteLocationsId;
    }

    public String getFavouriteNickname() {
        return favouriteNickname;
    }

    public String getFavouriteAddress() {
        return favouriteAddress;
    }

    public void setFavouriteAddress(String favouriteAddress) {
        this.favouriteAddress = favouriteAddress;
    }

    public Double getFavouriteLatitude() {
        return favouriteLatitude;
    }

    public void setFavouriteLatitude(Double favouriteLatitude) {
        this.favouriteLatitude = favouriteLatitude;
    }

    public Double getFavouriteLongitude() {
        return favouriteLongitude;
    }

    public void setFavouriteLongitude(Double favouriteLongitude) {
        this.favouriteLongitude = favouriteLongitude;
    }

    public void setFavouritePlaceId(String favouritePlaceId) {
        this.favouritePlaceId = favouritePlaceId;
    }
}
