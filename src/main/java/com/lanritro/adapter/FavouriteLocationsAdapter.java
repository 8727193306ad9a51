/*
 * Adds nothing to FavouriteLocationListAdapter; rows, counts and items all come from the parent
 * class.
 */
package com.lanritro.adapter;

import android.app.Activity;

import com.lanritro.model.FavouriteLocationModel;

import java.util.ArrayList;

/**
 * Favourite locations; the same list as FavouriteLocationListAdapter.
 */
public class FavouriteLocationsAdapter extends FavouriteLocationListAdapter {

    public FavouriteLocationsAdapter(Activity activity, ArrayList<FavouriteLocationModel> favouriteLocationModels) {
        super(activity, favouriteLocationModels);
    }
}
