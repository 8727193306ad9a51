/*
 * Stand-in for the Stripe Android library, a payment service: the members the app calls. Cards
 * are checked for real; tokens are made on the device, with no network.
 */
package com.stripe.android.exception;

/**
 * A publishable key that is missing or not one.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
