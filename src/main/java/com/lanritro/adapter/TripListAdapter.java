/*
 * Binds each TripInvoiceModel to a row_trip row with its date, its route as two addresses joined
 * by an arrow, and its status followed by the amount. The currency symbol is given once and used
 * for every row.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;

import java.util.ArrayList;

/**
 * Trips, each with its date, route, status and amount.
 */
public class TripListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<TripInvoiceModel> trips;
    /**
     * Fixed for the adapter's life and placed before every amount.
     */
    private String currencySymbol;

    public TripListAdapter(Activity activity, ArrayList<TripInvoiceModel> trips, String currencySymbol) {
        this.activity = activity;
        this.trips = trips;
        this.currencySymbol = currencySymbol;
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public TripInvoiceModel getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_trip, parent, false);
        }
        // The date uses PENDING_PAYMENT_DATE_FORMAT. The amount is total minus promo discount: a
        // total of 300 with a discount of 50 shows the status, two spaces, the symbol, a space,
        // then 250 as formatFigureToTwoPlaces formats it.
        TripInvoiceModel trip = trips.get(position);
        ((TextView) convertView.findViewById(R.id.txt_trip_date)).setText(DateUtils.getInstance()
                .getDateFromLong(trip.getDateTime(), AppConstants.PENDING_PAYMENT_DATE_FORMAT));
        ((TextView) convertView.findViewById(R.id.txt_trip_route)).setText(trip.getSourceAddress() + " → "
                + trip.getDestinationAddress());
        ((TextView) convertView.findViewById(R.id.txt_trip_status)).setText(trip.getStatus() + "  "
                + currencySymbol + " " + CommonUtils.formatFigureToTwoPlaces(trip.getTotal() - trip.getPromoDiscount()));
        return convertView;
    }
}
