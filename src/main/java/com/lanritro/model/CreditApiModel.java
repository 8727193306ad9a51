package com.lanritro.model;

/**
 * The passenger's wallet credit, as the top-up screen reads it: the same reply as CreditModel.
 */
public class CreditApiModel extends CreditModel {

    public String getTaxijetCredits() {
        return String.valueOf(getCredit());
    }
}
