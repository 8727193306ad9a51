/*
 * Holds one snapshot of a live trip: tour id, status, payment type, driver name, photo, phone and
 * car number, and two coordinate pairs. Status and the latitude/longitude pair can be changed
 * after creation. The slatitude/slongitude pair has setters but no getters, so it is written but
 * never read back through this class. All other fields are read-only.
 */
package com.lanritro.model;

/**
 * A live trip's state as the socket pushes it: status, driver and positions.
 */
public class DriverLocationModel {

    private String tourId;
    private String status;
    private int paymentType;
    private String firstName;
    private String dPhotoUrl;
    private String phoneNo;
    private String carNumber;
    /**
     * Coordinates are primitive doubles, so a position that was never set reads 0.0, 0.0 rather
     * than null.
     */
    private double latitude;
    private double longitude;
    private double slatitude;
    private double slongitude;

    public String getTourId() {
        return tourId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSlatitude(double slatitude) {
        this.slatitude = slatitude;
    }

    public void setSlongitude(double slongitude) {
        this.slongitude = slongitude;
    }
}
