package com.lanritro.model;

/**
 * The server's reply to a booking: the new trip, or why it is refused.
 */
public class BookingResponseModel {

    private String type;
    private String tourId;
    private int statusCode;
    private String messages;

    public String getType() {
        return type;
    }

    public String getTourId() {
        return tourId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessages() {
        return messages;
    }
}
