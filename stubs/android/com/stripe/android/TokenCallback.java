/*
 * Stand-in for the Stripe Android library, a payment service: the members the app calls. Cards
 * are checked for real; tokens are made on the device, with no network.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Receives a token, or why none was made, on the main thread.
 */
public interface TokenCallback {
    void onSuccess(Token token);

    void onError(Exception error);
}
