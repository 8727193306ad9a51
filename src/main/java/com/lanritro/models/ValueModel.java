package com.lanritro.models;

/**
 * A distance in metres or a time in seconds.
 */
public class ValueModel {

    private double value;

    public double getValue() {
        return value;
    }
}
