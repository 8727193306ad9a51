/*
 * Fetches the user's favourite drivers each time the view is created. The reply comes back on
 * FavouriteDriversApiCallResult, which parses it with a new ResponseParser. It then turns each
 * driver into one "name · car number" row and sets a new ArrayAdapter on the list.
 */
package com.lanritro.fragment.passenger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.passenger.PassengerMenuActivity;

import java.util.ArrayList;

/**
 * The user's favourite drivers, from the server: each driver's name and car.
 */
public class FavouriteDriverFragment extends Fragment {

    private PassengerMenuActivity activity;
    private ListView lvFavouriteDrivers;
    private TextView txtNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite_driver, container, false);
        activity = (PassengerMenuActivity) getActivity();
        activity.setMenuHeader(view, R.string.favourite_drivers);
        lvFavouriteDrivers = (ListView) view.findViewById(R.id.lv_favourite_drivers);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getFavouriteDriversApiTask(activity, new FavouriteDriversApiCallResult());
        // Sent on every view creation, so returning to the screen fetches the list again.
        apiCallAsyncTask.execute(apiCallAsyncTask);
        return view;
    }

    private class FavouriteDriversApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            ArrayList<DriverLocationModel> drivers = new ResponseParser(activity).getDriverList(result);
            // A null parse leaves the list and the no-data label exactly as they were.
            if (drivers != null) {
                ArrayList<String> rows = new ArrayList<>();
                for (DriverLocationModel driver : drivers) {
                    // For example, first name "Ana" and car number "AB12" give the row "Ana ·
                    // AB12".
                    rows.add(driver.getFirstName() + " · " + driver.getCarNumber());
                }
                // The no-data label shows only when the parsed list is empty.
                txtNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                lvFavouriteDrivers.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
            }
        }
    }
}
