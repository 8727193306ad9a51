package com.lanritro.adapter;

import android.app.Activity;

/**
 * The states of a billing address in a spinner; the same as CountryCodeAdapter.
 */
public class StatesAdapter extends CountryCodeAdapter {

    public StatesAdapter(Activity activity, String[] states) {
        super(activity, states);
    }
}
