/*
 * Fetches the user's trips through an API task. Its reply replaces both the trips list and the
 * ListView adapter, so the row taps, which index trips by position, always match what is shown.
 * The first load shows a progress bar, while reloads from updateBookingHistoyList run silently. A
 * subclass can override getTitle to reuse the screen under another header.
 */
package com.lanritro.fragment.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.adapter.TripListAdapter;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.passenger.BookingHistoryInvoiceActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The user's trips from the server, newest first; a trip opens its invoice.
 */
public class BookingHistoryListFragment extends Fragment {

    private PassengerMenuActivity activity;
    private ListView lvBookingHistory;
    private TextView txtNoData;
    /**
     * Null until the first successful reply; rows exist only after that, so taps can rely on it.
     */
    private ArrayList<TripInvoiceModel> trips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_history_list, container, false);
        activity = (PassengerMenuActivity) getActivity();
        activity.setMenuHeader(view, getTitle());
        lvBookingHistory = (ListView) view.findViewById(R.id.lv_booking_history);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        lvBookingHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The invoice screen gets both the trip's tourId and its userTourId.
                startActivity(new Intent(activity, BookingHistoryInvoiceActivity.class)
                        .putExtra("tourId", trips.get(position).getTourId())
                        .putExtra("userTourId", trips.get(position).getUserTourId()));
            }
        });
        callBookingHistoryTask(true);
        return view;
    }

    /** The screen's title. */
    protected int getTitle() {
        // Protected so a subclass can give the same list another header.
        return R.string.booking_history;
    }

    /**
     * Loads the trips from the server.
     */
    public void callBookingHistoryTask(boolean isToShowProgress) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getBookingHistoryApiTask(activity, new BookingHistoryApiCallResult());
        apiCallAsyncTask.setProgressBarVisible(isToShowProgress);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Loads the trips again, as a trip has changed.
     */
    public void updateBookingHistoyList() {
        callBookingHistoryTask(false);
    }

    private class BookingHistoryApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            ArrayList<TripInvoiceModel> tripList = new ResponseParser(activity).getTripList(result);
            // A reply that does not parse leaves the previous list on screen; an empty list shows
            // the no-data text instead.
            if (tripList != null) {
                trips = tripList;
                txtNoData.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
                // A new adapter is built on each reply, with the currency symbol from the cached
                // settings.
                lvBookingHistory.setAdapter(new TripListAdapter(activity, trips, CommonUtils.getSettingsApiModel(
                        new AppPreferenceManager(activity).getAppSettingsData()).getCurrencySymbol().trim()));
            }
        }
    }
}
