package com.lanritro.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * Spinner items that are strings, such as country codes; the selected item is the string itself.
 */
public class CountryCodeAdapter extends ArrayAdapter<String> {

    public CountryCodeAdapter(Activity activity, String[] countryCodes) {
        super(activity, android.R.layout.simple_spinner_item, countryCodes);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
