/*
 * Stand-in for the Stripe Android library, a payment service: the members the app calls. Cards
 * are checked for real; tokens are made on the device, with no network.
 */
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

/**
 * Makes card tokens with a publishable key.
 */
public class Stripe {

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || !publishableKey.startsWith("pk_")) {
            throw new AuthenticationException("Invalid publishable key: " + publishableKey);
        }
    }

    /**
     * Makes a token for a valid card; an invalid one gets an error.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (card.validateCard()) {
                    callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", ""), card));
                } else {
                    callback.onError(new IllegalArgumentException("Your card's details are not valid."));
                }
            }
        });
    }
}
