package com.lanritro.model;

import java.util.List;

/**
 * An unpaid trip for mobile money, with the sub gateways that can take it.
 */
public class MobileMoneyPendingPaymentResponseModel {

    private PendingPaymentDetailsModel pendingPaymentDetails;
    private List<SubPaymentGatewayModel> subPaymentGatewayDetails;

    public PendingPaymentDetailsModel getPendingPaymentDetails() {
        return pendingPaymentDetails;
    }

    public List<SubPaymentGatewayModel> getSubPaymentGatewayDetails() {
        return subPaymentGatewayDetails;
    }
}
