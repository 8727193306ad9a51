/*
 * Holds the server's estimate, read-only through getters: distance, fare before tax, fare with and
 * without discount, promo details, surge details and a card flag. Every value is kept as set, and
 * nothing here derives one value from another.
 */
package com.lanritro.model;

/**
 * The server's fare estimate for a trip, with its promo code, surge and the passenger's card.
 */
public class EstimateFareResponseModel {

    private String currency;
    /**
     * A primitive double, so it reads 0.0 if never set.
     */
    private double distanceInMeters;
    private double chargesWithoutTax;
    private double estimateFareWithoutDiscount;
    private double estimateFareWithDiscount;
    private boolean promoCodeApplied;
    private String promoCodeId;
    private PromoCodeModel promoCodeModel;
    private boolean surgePriceApplied;
    private String surgePriceId;
    /**
     * Unlike the other amounts this is a boxed Double, so it can be null. Check
     * isSurgePriceApplied or test for null before unboxing it to a double, because unboxing null
     * throws NullPointerException.
     */
    private Double surgePrice;
    private boolean cardAvailable;

    public String getCurrency() {
        return currency;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public double getChargesWithoutTax() {
        return chargesWithoutTax;
    }

    public double getEstimateFareWithoutDiscount() {
        return estimateFareWithoutDiscount;
    }

    public double getEstimateFareWithDiscount() {
        return estimateFareWithDiscount;
    }

    public boolean isPromoCodeApplied() {
        return promoCodeApplied;
    }

    public String getPromoCodeId() {
        return promoCodeId;
    }

    public PromoCodeModel getPromoCodeModel() {
        return promoCodeModel;
    }

    public boolean isSurgePriceApplied() {
        return surgePriceApplied;
    }

    public String getSurgePriceId() {
        return surgePriceId;
    }

    public Double getSurgePrice() {
        return surgePrice;
    }

    public boolean isCardAvailable() {
        return cardAvailable;
    }
}
