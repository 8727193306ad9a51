package com.lanritro.model;

/**
 * An authorized mobile money payment: the gateway page and the address it returns to.
 */
public class MobileMoneyAuthorizeResponseModel {

    private String redirectUrl;
    private String localRedirectUrl;
    private String tourId;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getLocalRedirectUrl() {
        return localRedirectUrl;
    }

    public String getTourId() {
        return tourId;
    }
}
