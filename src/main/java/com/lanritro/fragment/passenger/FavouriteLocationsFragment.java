package com.lanritro.fragment.passenger;

import android.support.v4.app.Fragment;

import com.lanritro.model.AddLocationModel;

/**
 * The favourite-locations screen that PassengerMenuActivity hands an edited location to. No menu
 * item opens it; the favourites are picked in LocationListActivity.
 */
public class FavouriteLocationsFragment extends Fragment {

    public void updateLocation(AddLocationModel addLocationModel, int position) {
    }
}
