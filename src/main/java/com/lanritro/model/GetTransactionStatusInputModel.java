package com.lanritro.model;

/**
 * The order whose status is asked for.
 */
public class GetTransactionStatusInputModel {

    private String rechargeOrderId;

    public void setRechargeOrderId(String rechargeOrderId) {
        this.rechargeOrderId = rechargeOrderId;
    }
}
