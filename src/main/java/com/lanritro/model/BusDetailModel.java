/*
 * Holds one bus search result as six fields, each with a getter and a setter. The class does no
 * checking or conversion of its own, so every value reads back exactly as it was set.
 */
package com.lanritro.model;

/**
 * A bus found by the search: operator, type, fare, duration, seats left and times.
 */
public class BusDetailModel {

    private String travelsName;
    private String busType;
    /**
     * The fare is kept as text, so any arithmetic on it needs parsing by the caller, and it
     * displays exactly as set.
     */
    private String charges;
    private String journeyDuration;
    /**
     * This is the only numeric field. It reads 0 until set, which looks the same as a bus with no
     * seats left.
     */
    private int seatsLeft;
    private String journeyTime;

    public String getTravelsName() {
        return travelsName;
    }

    public void setTravelsName(String travelsName) {
        this.travelsName = travelsName;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public String getJourneyDuration() {
        return journeyDuration;
    }

    public void setJourneyDuration(String journeyDuration) {
        this.journeyDuration = journeyDuration;
    }

    public int getSeatsLeft() {
        return seatsLeft;
    }

    public void setSeatsLeft(int seatsLeft) {
        this.seatsLeft = seatsLeft;
    }

    public String getJourneyTime() {
        return journeyTime;
    }

    public void setJourneyTime(String journeyTime) {
        this.journeyTime = journeyTime;
    }
}
