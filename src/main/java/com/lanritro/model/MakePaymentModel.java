/*
 * Collects a token, amount and card number as strings through setters only. The amount is text, so
 * its number format is left to the caller.
 */
package com.lanritro.model;

/**
 * A wallet top-up paid with a card.
 */
public class MakePaymentModel {

    private String token;
    private String amount;
    private String cardNumber;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
