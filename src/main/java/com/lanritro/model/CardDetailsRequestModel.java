/*
 * Collects a card and its billing address as strings, to be handed on as a whole. Every field has
 * a setter but no getter, so nothing in this class reads the values back. Each setter stores its
 * argument as given, with no check on number, expiry, cvv or zip.
 */
package com.lanritro.model;

/**
 * A card with its billing address, to save.
 */
public class CardDetailsRequestModel {

    private String cardNumber;
    private String validTillMonth;
    private String validTillYear;
    private String cvv;
    private String address;
    private String city;
    private String state;
    private String zip;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
