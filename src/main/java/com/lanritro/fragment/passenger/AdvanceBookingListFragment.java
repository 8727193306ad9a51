package com.lanritro.fragment.passenger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.passenger.PassengerMenuActivity;

public class AdvanceBookingListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advance_booking_list, container, false);
        ((TextView) view.findViewById(R.id.txt_header)).setText(R.string.advance_bookings);
        view.findViewById(R.id.ibtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PassengerMenuActivity) getActivity()).toggle();
            }
        });
        return view;
    }

    public void showNoDataMessage() {
    }
}
