package com.lanritro.model;

/**
 * The card gateway's RSA key for one order.
 */
public class RSAResponseModel {

    private String rsaKey;

    public String getRsaKey() {
        return rsaKey;
    }
}
