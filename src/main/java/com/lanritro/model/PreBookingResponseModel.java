package com.lanritro.model;

/**
 * What a booking needs to know first: the card on file, its key name, and whether earlier trips are paid.
 */
public class PreBookingResponseModel {

    private boolean paymentPaid;
    private boolean cardAvailable;
    private String cardNumber;
    private String cardType;
    private String pkKey;

    public boolean isPaymentPaid() {
        return paymentPaid;
    }

    public boolean isCardAvailable() {
        return cardAvailable;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getPkKey() {
        return pkKey;
    }
}
