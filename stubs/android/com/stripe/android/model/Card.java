/*
 * Stand-in for the Stripe Android library, a payment service: the members the app calls. Cards
 * are checked for real; tokens are made on the device, with no network.
 */
package com.stripe.android.model;

import java.util.Calendar;

/**
 * A payment card: its number, expiry and security code.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /**
     * Whether the number passes the Luhn check, the card has not expired and the code has three
     * or four digits.
     */
    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && cvc != null && cvc.matches("\\d{3,4}");
    }

    private boolean validateNumber() {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expYear > year || expYear == year && expMonth >= now.get(Calendar.MONTH) + 1;
    }

    /**
     * The card's brand, from its number.
     */
    public String getType() {
        if (number.startsWith("4")) {
            return "Visa";
        } else if (number.matches("(5[1-5]|2[2-7]).*")) {
            return "MasterCard";
        } else if (number.matches("3[47].*")) {
            return "American Express";
        }
        return "Unknown";
    }
}
