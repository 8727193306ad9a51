/*
 * Holds one trip's invoice as fields read through getters. They cover identity and status, driver,
 * route with optional favourite places, ride-share settings, distance and time, each fare
 * component, totals, payment and rating. Alongside the instances, a static map shared by every
 * instance stores invoice JSON text keyed by tour id, written through updateInvoice. That map is
 * separate from the instance fields, so storing a string there changes no getter's result.
 */
package com.lanritro.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One trip's invoice: route, driver, fare lines and payment.
 */
public class TripInvoiceModel {

    /** The latest invoice JSON of each trip seen, by tour id. */
    private static final Map<String, String> INVOICES = new HashMap<>();

    private String tourId;
    private String userTourId;
    private String status;
    /**
     * A boxed Long, so a missing time is null, and unboxing it to a long throws
     * NullPointerException.
     */
    private Long dateTime;
    private String carTypeId;
    private String driverId;
    private String firstName;
    private String dPhotoUrl;
    private String staticMapImgUrl;
    private String sourceAddress;
    /**
     * Route coordinates are boxed Doubles that may be null, unlike the primitive fare amounts
     * below, which read 0.0 when unset.
     */
    private Double sourceLatitude;
    private Double sourceLongitude;
    private String destinationAddress;
    private Double destinationLatitude;
    private Double destinationLongitude;
    /**
     * Favourite-place records for pickup and destination are null when unset, so check them before
     * reading their addresses.
     */
    private FavouriteLocationModel pickupFavouriteLocationsModel;
    private FavouriteLocationModel destinationFavouriteLocationsModel;
    private boolean rideShareTour;
    /**
     * The passenger count is text, the same type as in the estimate request, while the ride-share
     * flag beside it is a boolean.
     */
    private String rideShareNoOfPassenger;
    /**
     * Distance is text while duration and waiting time are doubles, so distance cannot be summed
     * or compared without parsing.
     */
    private String distance;
    private double freeDistance;
    private double duration;
    private double waitingTime;
    /**
     * The fare components from here on are stored exactly as set. This class sums none of them, so
     * total, subTotal and finalAmountCollected are never checked against the parts.
     */
    private double initialFare;
    private double bookingFees;
    private double distanceFare;
    private double timeFare;
    private double arrivedWaitingTimeFare;
    private double minimumFare;
    private boolean surgePriceApplied;
    /**
     * Can be null, so test surgePriceApplied or null before unboxing it.
     */
    private Double surgePrice;
    private double surgeFare;
    private double promoDiscount;
    private double usedCredits;
    private double fareAdjustedAmount;
    private double totalTaxAmount;
    private double subTotal;
    private double total;
    private double fine;
    private double finalAmountCollected;
    /**
     * Primitive booleans read false when unset, so an incomplete invoice reads as not card, unpaid
     * and unrated.
     */
    private boolean card;
    private boolean paymentPaid;
    /**
     * A text status next to the paymentPaid flag. The class does not keep the two in step.
     */
    private String paymentStatus;
    private boolean passengerRated;
    /**
     * A float, unlike the double amounts, and it reads 0.0 when no rating is set.
     */
    private float passengerRatings;
    private String passengerComments;

    public String getTourId() {
        return tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public String getStatus() {
        return status;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public String getStaticMapImgUrl() {
        return staticMapImgUrl;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public Double getSourceLatitude() {
        return sourceLatitude;
    }

    public Double getSourceLongitude() {
        return sourceLongitude;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public Double getDestinationLatitude() {
        return destinationLatitude;
    }

    public Double getDestinationLongitude() {
        return destinationLongitude;
    }

    public FavouriteLocationModel getPickupFavouriteLocationsModel() {
        return pickupFavouriteLocationsModel;
    }

    public FavouriteLocationModel getDestinationFavouriteLocationsModel() {
        return destinationFavouriteLocationsModel;
    }

    public boolean isRideShareTour() {
        return rideShareTour;
    }

    public String getRideShareNoOfPassenger() {
        return rideShareNoOfPassenger;
    }

    public String getDistance() {
        return distance;
    }

    public double getFreeDistance() {
        return freeDistance;
    }

    public double getDuration() {
        return duration;
    }

    public double getWaitingTime() {
        return waitingTime;
    }

    public double getInitialFare() {
        return initialFare;
    }

    public double getBookingFees() {
        return bookingFees;
    }

    public double getDistanceFare() {
        return distanceFare;
    }

    public double getTimeFare() {
        return timeFare;
    }

    public double getArrivedWaitingTimeFare() {
        return arrivedWaitingTimeFare;
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public boolean isSurgePriceApplied() {
        return surgePriceApplied;
    }

    public Double getSurgePrice() {
        return surgePrice;
    }

    public double getSurgeFare() {
        return surgeFare;
    }

    public double getPromoDiscount() {
        return promoDiscount;
    }

    public double getUsedCredits() {
        return usedCredits;
    }

    public double getFareAdjustedAmount() {
        return fareAdjustedAmount;
    }

    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public double getFine() {
        return fine;
    }

    public double getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public boolean isCard() {
        return card;
    }

    public boolean isPaymentPaid() {
        return paymentPaid;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public boolean isPassengerRated() {
        return passengerRated;
    }

    public float getPassengerRatings() {
        return passengerRatings;
    }

    public String getPassengerComments() {
        return passengerComments;
    }

    /**
     * Keeps the latest invoice JSON of a trip.
     */
    public static void updateInvoice(String tourId, String invoiceJson) {
        // HashMap.put replaces any earlier JSON for the same tour id, so only the latest one is
        // kept. For example, updateInvoice("T1", a) followed by updateInvoice("T1", b) leaves one
        // entry, T1 → b. A null tourId is accepted as a single key, and a null invoiceJson is
        // stored as a value.
        INVOICES.put(tourId, invoiceJson);
    }
}
