/*
 * Inflates the settings layout, sets its header through the host PassengerMenuActivity, and wires
 * the manage-cards button to open ManageCardsActivity.
 */
package com.lanritro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanritro.R;
import com.lanritro.passenger.ManageCardsActivity;
import com.lanritro.passenger.PassengerMenuActivity;

/**
 * Settings: the passenger's card.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ((PassengerMenuActivity) getActivity()).setMenuHeader(view, R.string.settings);
        view.findViewById(R.id.btn_manage_cards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched through the fragment with the host activity as the Intent's context, so
                // the card screen opens above the menu screen.
                startActivity(new Intent(getActivity(), ManageCardsActivity.class));
            }
        });
        return view;
    }
}
