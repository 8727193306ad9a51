/*
 * Binds each GooglePlaceModel's description into a row_location row and sets only txt_address. The
 * caller's list is held by reference, so new suggestions show once the caller changes it and calls
 * notifyDataSetChanged.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.GooglePlaceModel;

import java.util.ArrayList;

/**
 * Place suggestions for the typed text, one description a row.
 */
public class GooglePlaceListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Read directly at each getCount and getView call, with no copy.
     */
    private ArrayList<GooglePlaceModel> googlePlaceModels;

    public GooglePlaceListAdapter(Activity activity, ArrayList<GooglePlaceModel> googlePlaceModels) {
        this.activity = activity;
        this.googlePlaceModels = googlePlaceModels;
    }

    @Override
    public int getCount() {
        return googlePlaceModels.size();
    }

    @Override
    public GooglePlaceModel getItem(int position) {
        return googlePlaceModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled; the address text is rewritten every
            // time.
            convertView = activity.getLayoutInflater().inflate(R.layout.row_location, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_address)).setText(googlePlaceModels.get(position).getDescription());
        return convertView;
    }
}
