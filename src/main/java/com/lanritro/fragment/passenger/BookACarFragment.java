package com.lanritro.fragment.passenger;

import android.os.Bundle;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.passenger.PassengerMenuActivity;

public class BookACarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_a_car, container, false);
        ((TextView) view.findViewById(R.id.txt_header)).setText(R.string.book_a_car);
        view.findViewById(R.id.ibtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PassengerMenuActivity) getActivity()).toggle();
            }
        });
        return view;
    }

    public ProgressDialog requestingProgressDialog;
    public String tourId;

    public void setLatLngDataToFareDialog(double latitude, double longitude, String address, boolean isDestination) {
    }

    public void setLocationPermission() {
    }

    public void handleTripStatusResponse(String json, boolean isFromApi) {
    }

    public void callRequestStatusApi(boolean isFromSocket) {
    }

    public void resetAllViews() {
    }

    public void setPassengerMarker() {
    }

    public void cancelRequestingDialogAndApi() {
    }

    public void callDriverNumber() {
    }
}
