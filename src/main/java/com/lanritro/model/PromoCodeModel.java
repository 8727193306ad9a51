package com.lanritro.model;

/**
 * A promo code: its discount, a percentage (mode 1) or an amount (mode 2).
 */
public class PromoCodeModel {

    private String promoCode;
    private String mode;
    private double discount;

    public String getPromoCode() {
        return promoCode;
    }

    public String getMode() {
        return mode;
    }

    public double getDiscount() {
        return discount;
    }
}
