/*
 * Holds a car type's id, name, base fare and per-km fare, read-only through getters. The two rates
 * are doubles that read 0.0 until set.
 */
package com.lanritro.model;

/**
 * A car type and its rates.
 */
public class FareDetailModel {

    private String carTypeId;
    private String carType;
    private double baseFare;
    private double perKmFare;

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getCarType() {
        return carType;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public double getPerKmFare() {
        return perKmFare;
    }
}
