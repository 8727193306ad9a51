package com.lanritro.model;

/**
 * One mobile money sub gateway.
 */
public class SubPaymentGatewayModel {

    private int subPaymentGatewayId;

    public int getSubPaymentGatewayId() {
        return subPaymentGatewayId;
    }
}
