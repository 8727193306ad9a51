/*
 * Shows the given buses with recycled rows. Every field is rewritten on each bind, so a reused row
 * keeps no text from an earlier bus. A tap starts SelectSeatsActivity with an intent that carries
 * no extras.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.BusDetailModel;
import com.lanritro.passenger.SelectSeatsActivity;

import java.util.ArrayList;

/**
 * The buses found: operator, type, times, fare and seats left; a tapped bus opens its seats.
 */
public class BusDetailAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list is held by reference and read directly, so changes to it appear after
     * notifyDataSetChanged.
     */
    private ArrayList<BusDetailModel> buses;

    public BusDetailAdapter(Activity activity, ArrayList<BusDetailModel> buses) {
        this.activity = activity;
        this.buses = buses;
    }

    @Override
    public int getCount() {
        return buses.size();
    }

    @Override
    public BusDetailModel getItem(int position) {
        return buses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent for layout params but not attached (false), because the
            // ListView adds the row itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.row_bus_detail, parent, false);
        }
        BusDetailModel bus = buses.get(position);
        ((TextView) convertView.findViewById(R.id.txt_travels_name)).setText(bus.getTravelsName());
        ((TextView) convertView.findViewById(R.id.txt_bus_type)).setText(bus.getBusType());
        ((TextView) convertView.findViewById(R.id.txt_journey_time)).setText(bus.getJourneyTime());
        ((TextView) convertView.findViewById(R.id.txt_charges)).setText(bus.getCharges());
        ((TextView) convertView.findViewById(R.id.txt_journey_duration)).setText(bus.getJourneyDuration());
        ((TextView) convertView.findViewById(R.id.txt_seats_left)).setText(
                activity.getString(R.string.seats_left, bus.getSeatsLeft()));
        // Each bind sets a new listener, replacing the one left from the row's last use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, SelectSeatsActivity.class));
            }
        });
        return convertView;
    }
}
