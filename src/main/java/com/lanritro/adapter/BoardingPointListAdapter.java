package com.lanritro.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * A list of names to pick from: boarding points, bus operators or facilities.
 */
public class BoardingPointListAdapter extends ArrayAdapter<String> {

    public BoardingPointListAdapter(Activity activity, ArrayList<String> points) {
        super(activity, android.R.layout.simple_list_item_1, points);
    }
}
