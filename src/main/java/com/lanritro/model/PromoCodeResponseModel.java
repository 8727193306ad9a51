package com.lanritro.model;

/**
 * The server's reply to a promo code check.
 */
public class PromoCodeResponseModel {
}
