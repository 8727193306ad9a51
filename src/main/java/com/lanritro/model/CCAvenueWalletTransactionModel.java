/*
 * Wraps a single gateway log record. With no setter, the record stays null unless something fills
 * the private field reflectively.
 */
package com.lanritro.model;

/**
 * A card gateway order's status reply.
 */
public class CCAvenueWalletTransactionModel {

    private RechargeCcavenueResponseLogModel rechargeCcavenueResponseLogModel;

    public RechargeCcavenueResponseLogModel getRechargeCcavenueResponseLogModel() {
        return rechargeCcavenueResponseLogModel;
    }
}
