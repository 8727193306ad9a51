/*
 * Holds an unpaid trip read-only through getters. It carries the tour id and user tour id, the
 * route addresses, the amount and a time value. It also has dPhotoUrl and firstName, plus the
 * p-prefixed name and email fields.
 */
package com.lanritro.model;

/**
 * The unpaid trip: route, amount, time, driver and passenger.
 */
public class PendingPaymentDetailsModel {

    private String tourId;
    private String userTourId;
    private String sourceAddress;
    private String destinationAddress;
    /**
     * A primitive double, reading 0.0 if unset.
     */
    private double finalAmountCollected;
    /**
     * A long whose unit and zone are not stated here, so code that formats it must match what the
     * server sends.
     */
    private long dateTime;
    private String dPhotoUrl;
    private String firstName;
    private String pFirstName;
    private String pLastName;
    private String pEmail;

    public String getTourId() {
        return tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public double getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getpFirstName() {
        return pFirstName;
    }

    public String getpLastName() {
        return pLastName;
    }

    public String getpEmail() {
        return pEmail;
    }
}
