/*
 * Stand-in for the Stripe Android library, a payment service: the members the app calls. Cards
 * are checked for real; tokens are made on the device, with no network.
 */
package com.stripe.android.model;

/**
 * A token that stands for a card.
 */
public class Token {

    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }
}
