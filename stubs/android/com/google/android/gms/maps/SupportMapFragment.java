/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding a map in a plain view.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap googleMap;
    private final List<OnMapReadyCallback> waitingCallbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFC8E6C9);
        TextView txtCamera = new TextView(getActivity());
        Button btnMyLocation = new Button(getActivity());
        btnMyLocation.setText("My location");
        view.addView(txtCamera);
        view.addView(btnMyLocation);
        googleMap = new GoogleMap(getActivity(), txtCamera, btnMyLocation);
        for (OnMapReadyCallback callback : waitingCallbacks) {
            post(callback);
        }
        waitingCallbacks.clear();
        return view;
    }

    /**
     * Hands the map to the callback on the main thread, once the view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (googleMap != null) {
            post(callback);
        } else {
            waitingCallbacks.add(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }
}
