/*
 * Collects the inputs for a fare estimate through setters only: car type, promo code, pickup and
 * drop coordinates, and ride-share settings. Coordinates and passenger count are strings, so the
 * caller chooses their format and no range check happens here.
 */
package com.lanritro.model;

/**
 * A trip to estimate: car type, pickup, destination, promo code and shared seats.
 */
public class EstimateFareRequestModel {

    private String carTypeId;
    private String promoCode;
    private String sLatitude;
    private String sLongitude;
    private String dLatitude;
    private String dLongitude;
    /**
     * Holds false unless setRideShareTour(true) is called.
     */
    private boolean rideShareTour;
    private String rideShareNoOfPassenger;

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setsLatitude(String sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(String sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setdLatitude(String dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(String dLongitude) {
        this.dLongitude = dLongitude;
    }

    public void setRideShareTour(boolean rideShareTour) {
        this.rideShareTour = rideShareTour;
    }

    public void setRideShareNoOfPassenger(String rideShareNoOfPassenger) {
        this.rideShareNoOfPassenger = rideShareNoOfPassenger;
    }
}
