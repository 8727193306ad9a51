/*
 * Shows the invite message and, when the share button is tapped, hands the same text to the system
 * share chooser.
 */
package com.lanritro.fragment.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.passenger.PassengerMenuActivity;

/**
 * An invitation to ride with the app, to share with friends.
 */
public class ReferFriendsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_friends, container, false);
        ((PassengerMenuActivity) getActivity()).setMenuHeader(view, R.string.refer_friends);
        ((TextView) view.findViewById(R.id.txt_invite_message)).setText(R.string.invite_message);
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND wrapped in a chooser, so the user picks any app that
                // handles it. The chooser is titled with the refer-friends string.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message));
                startActivity(Intent.createChooser(share, getString(R.string.refer_friends)));
            }
        });
        return view;
    }
}
