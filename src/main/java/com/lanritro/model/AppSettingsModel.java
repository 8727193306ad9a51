package com.lanritro.model;

/**
 * The app settings from the server: currency, distance unit and payment gateway with its key.
 */
public class AppSettingsModel {

    private String currencySymbol;
    private double distanceUnits;
    private String distanceType;
    private int paymentGatewayId;
    private String stripePublishableKey;

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public double getDistanceUnits() {
        return distanceUnits;
    }

    public String getDistanceType() {
        return distanceType;
    }

    public int getPaymentGatewayId() {
        return paymentGatewayId;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }
}
