/*
 * Shows one address per row for a list of earlier trips, choosing per entry between the
 * destination and the source address. The list is the caller's own, held by reference, and is read
 * at each getCount and getView.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.PreviousDestinationList;

import java.util.ArrayList;

/**
 * The passenger's earlier destinations, or pickups, one address a row.
 */
public class DestinationListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<PreviousDestinationList> previousDestinationLists;

    public DestinationListAdapter(Activity activity, ArrayList<PreviousDestinationList> previousDestinationLists) {
        this.activity = activity;
        this.previousDestinationLists = previousDestinationLists;
    }

    @Override
    public int getCount() {
        return previousDestinationLists.size();
    }

    @Override
    public PreviousDestinationList getItem(int position) {
        return previousDestinationLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // row_location is shared with the other location adapters; this one sets only
            // txt_address.
            convertView = activity.getLayoutInflater().inflate(R.layout.row_location, parent, false);
        }
        // Shows the destination address when it is non-empty. A null or empty destination falls
        // back to the source address, so pickup-only entries still show text. For example,
        // destination "" and source "Station Road" shows Station Road.
        PreviousDestinationList previousDestinationList = previousDestinationLists.get(position);
        ((TextView) convertView.findViewById(R.id.txt_address)).setText(
                TextUtils.isEmpty(previousDestinationList.getDestinationAddress())
                        ? previousDestinationList.getSourceAddress() : previousDestinationList.getDestinationAddress());
        return convertView;
    }
}
