/*
 * Shows city names in simple rows and handles taps itself: each row's listener writes its own city
 * into the activity's et_city field.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.lanritro.R;

import java.util.ArrayList;

/**
 * The cities to travel between; a tapped city goes into the screen's city field.
 */
public class CityAdapter extends ArrayAdapter<String> {

    private Activity activity;

    public CityAdapter(Activity activity, ArrayList<String> cities) {
        super(activity, android.R.layout.simple_list_item_1, cities);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // position is final so the listener fills in the row it was bound for. The false argument
        // to setText sets the text without filtering, so the dropdown is not filtered again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoCompleteTextView) activity.findViewById(R.id.et_city)).setText(getItem(position), false);
            }
        });
        return view;
    }
}
