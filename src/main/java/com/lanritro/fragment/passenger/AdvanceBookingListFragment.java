/*
 * Inflates the list screen, sets its header through the host PassengerMenuActivity, and starts the
 * bookings request at once. The nested callback parses the reply with ResponseParser. It either
 * fills the list with a TripListAdapter or, for a null or empty list, asks the host to show its
 * advance-trip message. The list and the empty label are kept as fields for the callback and for
 * showNoDataMessage.
 */
package com.lanritro.fragment.passenger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.adapter.TripListAdapter;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The passenger's advance bookings, from the server.
 */
public class AdvanceBookingListFragment extends Fragment {

    private PassengerMenuActivity activity;
    private ListView lvAdvanceBookings;
    private TextView txtNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advance_booking_list, container, false);
        // The host must be a PassengerMenuActivity; both the header and the callback's empty
        // message rely on it.
        activity = (PassengerMenuActivity) getActivity();
        activity.setMenuHeader(view, R.string.advance_bookings);
        lvAdvanceBookings = (ListView) view.findViewById(R.id.lv_advance_bookings);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getAdvanceBookingsApiTask(activity, new AdvanceBookingsApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
        return view;
    }

    /**
     * Shows that there are no advance bookings.
     */
    public void showNoDataMessage() {
        // Only works after onCreateView has assigned both views; before that, the fields are null.
        lvAdvanceBookings.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
    }

    private class AdvanceBookingsApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            ArrayList<TripInvoiceModel> trips = new ResponseParser(activity).getTripList(result);
            if (trips == null || trips.isEmpty()) {
                activity.showAdvanceTripMessage();
            } else {
                // The currency symbol comes from the settings JSON stored in preferences and is
                // trimmed before the adapter uses it.
                lvAdvanceBookings.setAdapter(new TripListAdapter(activity, trips, CommonUtils.getSettingsApiModel(
                        new AppPreferenceManager(activity).getAppSettingsData()).getCurrencySymbol().trim()));
            }
        }
    }
}
