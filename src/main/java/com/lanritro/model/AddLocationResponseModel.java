package com.lanritro.model;

/**
 * The server's reply to a saved favourite location.
 */
public class AddLocationResponseModel {

    private String message;
    private String favouriteLocationsId;

    public String getMessage() {
        return message;
    }

    public String getFavouriteLocationsId() {
        return favouriteLocationsId;
    }
}
