package com.lanritro.model;

/**
 * The server's reply to a card added with a payment nonce.
 */
public class AddCardResponseModel {

    private String message;
    private boolean cardAvailable;
    private String cardNumber;
    private String cardType;

    public String getMessage() {
        return message;
    }

    public boolean isCardAvailable() {
        return cardAvailable;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }
}
