/*
 * Holds a mobile money transaction's status, message, reference id, user tour id and amount,
 * read-only through getters. The amount is a boxed Double, so it is null when unset, and unboxing
 * it then throws.
 */
package com.lanritro.model;

/**
 * A mobile money transaction's status.
 */
public class TigoPaymentTransactionModel {

    private String transactionStatus;
    private String transactionMessage;
    private String transactionRefId;
    private String userTourId;
    private Double amount;

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getTransactionMessage() {
        return transactionMessage;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public Double getAmount() {
        return amount;
    }
}
