/*
 * Has getters but no setters for the access code, merchant id and two addresses. A new instance
 * therefore holds nulls until a reflective filler sets its private fields.
 */
package com.lanritro.model;

/**
 * The card gateway's merchant credentials and addresses.
 */
public class CCAvenueCredentialsModel {

    private String accessCode;
    private String merchantId;
    private String liveURL;
    private String testURL;

    public String getAccessCode() {
        return accessCode;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getLiveURL() {
        return liveURL;
    }

    public String getTestURL() {
        return testURL;
    }
}
