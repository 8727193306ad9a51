/*
 * Sets the menu header through the host PassengerMenuActivity and shows the fixed support number
 * from AppConstants. Tapping the call button opens the phone dialer with that number.
 */
package com.lanritro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.utils.AppConstants;

/**
 * The support number, to call.
 */
public class SupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        ((PassengerMenuActivity) getActivity()).setMenuHeader(view, R.string.support);
        ((TextView) view.findViewById(R.id.txt_support_number)).setText(AppConstants.TELECALLER_SUPPORT_CONTACT);
        view.findViewById(R.id.btn_call_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only pre-fills the dialer and the user still places the call, so no
                // call-phone permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConstants.TELECALLER_SUPPORT_CONTACT)));
            }
        });
        return view;
    }
}
