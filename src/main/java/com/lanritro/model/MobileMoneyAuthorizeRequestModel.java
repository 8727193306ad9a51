/*
 * Collects a mobile money authorization through setters only: country and code, gateway and
 * sub-gateway ids, environment, subscriber id, payer name and email, tour id and amount. Each
 * setter stores its argument as given, and nothing is checked or derived here.
 */
package com.lanritro.model;

/**
 * A mobile money payment to authorize for a trip.
 */
public class MobileMoneyAuthorizeRequestModel {

    private String country;
    private String countryCode;
    /**
     * Both gateway ids are ints, so an id that is never set reads 0 rather than null.
     */
    private int paymentGatewayId;
    private int subPaymentGatewayId;
    private String environment;
    private String subscriberId;
    private String firstName;
    private String lastName;
    private String emailId;
    private String tourId;
    /**
     * The amount is a string, so its formatting and rounding are up to the caller.
     */
    private String amount;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public void setSubPaymentGatewayId(int subPaymentGatewayId) {
        this.subPaymentGatewayId = subPaymentGatewayId;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
