package com.lanritro.model;

/**
 * The passenger's wallet credit.
 */
public class CreditModel {

    private double credit;

    public double getCredit() {
        return credit;
    }
}
