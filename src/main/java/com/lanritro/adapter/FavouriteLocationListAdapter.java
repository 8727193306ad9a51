/*
 * Binds FavouriteLocationModel entries into row_location rows, with the nickname above the
 * address. The caller's list is held by reference, so counts and rows follow it after
 * notifyDataSetChanged.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.FavouriteLocationModel;

import java.util.ArrayList;

/**
 * Favourite locations, each with its nickname over its address.
 */
public class FavouriteLocationListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<FavouriteLocationModel> favouriteLocationModels;

    public FavouriteLocationListAdapter(Activity activity, ArrayList<FavouriteLocationModel> favouriteLocationModels) {
        this.activity = activity;
        this.favouriteLocationModels = favouriteLocationModels;
    }

    @Override
    public int getCount() {
        return favouriteLocationModels.size();
    }

    @Override
    public FavouriteLocationModel getItem(int position) {
        return favouriteLocationModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_location, parent, false);
        }
        FavouriteLocationModel favouriteLocationModel = favouriteLocationModels.get(position);
        TextView txtNickname = (TextView) convertView.findViewById(R.id.txt_nickname);
        // Visibility is set on every bind instead of being left to the layout, because
        // row_location is also used by adapters that fill only txt_address, and a recycled row
        // must still show the nickname.
        txtNickname.setVisibility(View.VISIBLE);
        txtNickname.setText(favouriteLocationModel.getFavouriteNickname());
        ((TextView) convertView.findViewById(R.id.txt_address)).setText(favouriteLocationModel.getFavouriteAddress());
        return convertView;
    }
}
