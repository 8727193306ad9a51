package com.lanritro.fragment.passenger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanritro.R;
import com.lanritro.model.AddLocationModel;
import com.lanritro.passenger.PassengerMenuActivity;

public class FavouriteLocationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite_locations, container, false);
        ((PassengerMenuActivity) getActivity()).setMenuHeader(view, R.string.favourite_locations);
        return view;
    }

    public void updateLocation(AddLocationModel addLocationModel, int position) {
    }
}
