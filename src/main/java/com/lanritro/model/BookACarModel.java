/*
 * Holds a booking request that is filled in through setters alone; no field has a getter. It
 * carries the pickup and destination as addresses with latitude and longitude strings, plus the
 * car type, payment gateway and type, and the ride-later time. It also holds promo and surge
 * details, favourite-location ids, charges, distance, total and ride-share passenger count. Fields
 * left unset keep Java defaults: null for strings and surgePrice, false for flags, and 0 for the
 * numbers.
 */
package com.lanritro.model;

/**
 * A booking: the trip, its car type, payment, promo code and surge.
 */
public class BookACarModel {

    /**
     * Paired with rideLaterPickupTimeLogs, which is set separately and stays null unless given.
     */
    private boolean rideLater;
    private String rideLaterPickupTimeLogs;
    private int paymentGatewayId;
    private String carTypeId;
    private String sourceAddress;
    /**
     * Coordinates are strings, as in the fare estimate request; for example, String.valueOf(12.5)
     * gives "12.5".
     */
    private String sLatitude;
    private String sLongitude;
    private String destinationAddress;
    private String dLatitude;
    private String dLongitude;
    private int paymentType;
    /**
     * promoCodeId and promoDiscount are set on their own; nothing here ties them to this flag.
     */
    private boolean promoCodeApplied;
    private String promoCodeId;
    private double promoDiscount;
    private boolean surgePriceApplied;
    private String surgePriceId;
    /**
     * Boxed, unlike promoDiscount, so it can stay null rather than 0.
     */
    private Double surgePrice;
    private String pickupFavouriteLocationsId;
    private String destinationFavouriteLocationsId;
    private String charges;
    private String distance;
    /**
     * A primitive double, so it reads 0.0 until set.
     */
    private double total;
    /**
     * The passenger count is kept as a string, not a number.
     */
    private String rideShareNoOfPassenger;

    public void setRideLater(boolean rideLater) {
        this.rideLater = rideLater;
    }

    public void setRideLaterPickupTimeLogs(String rideLaterPickupTimeLogs) {
        this.rideLaterPickupTimeLogs = rideLaterPickupTimeLogs;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public void setsLatitude(String sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(String sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setdLatitude(String dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(String dLongitude) {
        this.dLongitude = dLongitude;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setPromoCodeApplied(boolean promoCodeApplied) {
        this.promoCodeApplied = promoCodeApplied;
    }

    public void setPromoCodeId(String promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public void setPromoDiscount(double promoDiscount) {
        this.promoDiscount = promoDiscount;
    }

    public void setSurgePriceApplied(boolean surgePriceApplied) {
        this.surgePriceApplied = surgePriceApplied;
    }

    public void setSurgePriceId(String surgePriceId) {
        this.surgePriceId = surgePriceId;
    }

    public void setSurgePrice(Double surgePrice) {
        this.surgePrice = surgePrice;
    }

    public void setPickupFavouriteLocationsId(String pickupFavouriteLocationsId) {
        this.pickupFavouriteLocationsId = pickupFavouriteLocationsId;
    }

    public void setDestinationFavouriteLocationsId(String destinationFavouriteLocationsId) {
        this.destinationFavouriteLocationsId = destinationFavouriteLocationsId;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setRideShareNoOfPassenger(String rideShareNoOfPassenger) {
        this.rideShareNoOfPassenger = rideShareNoOfPassenger;
    }
}
