package com.lanritro.model;

/**
 * An unpaid trip for the card gateway, with the gateway's credentials.
 */
public class PendingPaymentResponseModel {

    private PendingPaymentDetailsModel pendingPaymentDetails;
    private CCAvenueCredentialsModel ccAvenueDetails;

    public PendingPaymentDetailsModel getPendingPaymentDetails() {
        return pendingPaymentDetails;
    }

    public CCAvenueCredentialsModel getCcAvenueDetails() {
        return ccAvenueDetails;
    }
}
