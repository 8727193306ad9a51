/*
 * Holds a card's number, type, expiry month and year, security code and token as strings. Type,
 * expiry and security code can be written but not read back, while number and token have both a
 * getter and a setter.
 */
package com.lanritro.model;

/**
 * A payment card.
 */
public class CardDetailsModel {

    private String cardNumber;
    private String cardType;
    /**
     * Month and year are separate strings, so no date format or range check is applied here.
     */
    private String validTillMonth;
    private String validTillYear;
    private String cvv;
    private String token;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setValidTillMonth(String validTillMonth) {
        this.validTillMonth = validTillMonth;
    }

    public void setValidTillYear(String validTillYear) {
        this.validTillYear = validTillYear;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
