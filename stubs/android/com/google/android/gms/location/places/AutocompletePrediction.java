/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/**
 * A place that matches typed text.
 */
public class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String fullText;

    public AutocompletePrediction(String placeId, String primaryText, String fullText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
