/*
 * Holds one order's gateway record, read-only through getters. It carries status, failure message,
 * bank reference, order id, card name, payment mode and amount. Status and failure are plain
 * strings, so callers compare them as text, and the amount reads 0.0 if unset.
 */
package com.lanritro.model;

/**
 * The card gateway's record of one order.
 */
public class RechargeCcavenueResponseLogModel {

    private String orderStatus;
    private String failureMessage;
    private String bankRefNo;
    private String orderId;
    private String cardName;
    private String paymentMode;
    private double amount;

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public String getBankRefNo() {
        return bankRefNo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public double getAmount() {
        return amount;
    }
}
