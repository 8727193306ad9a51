package com.lanritro.utils;

import java.util.regex.Pattern;

/**
 * Input checks for names and email addresses.
 */
public class ValidationRule {

    /** Letters, with single spaces, dots, apostrophes or hyphens between them. */
    private static final Pattern FULL_NAME = Pattern.compile("^[\\p{L}]+([ .'-][\\p{L}]+)*\\.?$");

    private static final Pattern EMAIL = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public boolean isValidFullName(String name) {
        return name != null && FULL_NAME.matcher(name.trim()).matches();
    }

    public boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
