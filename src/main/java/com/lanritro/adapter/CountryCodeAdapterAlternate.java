package com.lanritro.adapter;

import android.app.Activity;

/**
 * Spinner items that are the strings themselves; the same as CountryCodeAdapter.
 */
public class CountryCodeAdapterAlternate extends CountryCodeAdapter {

    public CountryCodeAdapterAlternate(Activity activity, String[] items) {
        super(activity, items);
    }
}
