/*
 * Holds a finished payment's tour id, driver name and driver photo address, each with a getter and
 * a setter. It can therefore be built or changed one field at a time in code.
 */
package com.lanritro.model;

/**
 * A finished payment's trip and driver, for the rating dialog.
 */
public class PaymentCompletedResponseModel {

    private String tourId;
    private String driverName;
    private String driverPhotoUrl;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhotoUrl() {
        return driverPhotoUrl;
    }

    public void setDriverPhotoUrl(String driverPhotoUrl) {
        this.driverPhotoUrl = driverPhotoUrl;
    }
}
