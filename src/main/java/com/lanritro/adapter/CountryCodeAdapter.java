package com.lanritro.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * The country codes of a spinner; the selected item is the code itself.
 */
public class CountryCodeAdapter extends ArrayAdapter<String> {

    public CountryCodeAdapter(Activity activity, String[] countryCodes) {
        super(activity, android.R.layout.simple_spinner_item, countryCodes);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
