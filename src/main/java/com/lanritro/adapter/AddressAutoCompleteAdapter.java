/*
 * The Filter returned here fetches predictions on the filter's worker thread. publishResults then
 * runs on the UI thread and swaps in the predictions list that getCount, getItem and getView read.
 * The ArrayAdapter's own item list is never filled, so the rows always come from the last list
 * with at least one prediction.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Place predictions from the Places API for the text typed into an AutoCompleteTextView.
 */
public class AddressAutoCompleteAdapter<T> extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private GoogleApiClient googleApiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter autocompleteFilter;
    /**
     * Starts empty, so getCount is 0 before any lookup. The list is always replaced whole and
     * never changed in place.
     */
    private List<AutocompletePrediction> predictions = new ArrayList<>();

    public AddressAutoCompleteAdapter(Activity activity, GoogleApiClient googleApiClient, LatLngBounds bounds,
                                      AutocompleteFilter autocompleteFilter) {
        // The row layout is a single TextView, which is what lets getView cast the row.
        super(activity, android.R.layout.simple_dropdown_item_1line);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.autocompleteFilter = autocompleteFilter;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // With null text or a disconnected client, the results stay at count 0, which
                // publishResults treats as nothing to show.
                if (constraint != null && googleApiClient.isConnected()) {
                    List<AutocompletePrediction> found = new ArrayList<>();
                    AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(googleApiClient,
                            constraint.toString(), bounds, autocompleteFilter).await(60, TimeUnit.SECONDS);
                    // A failed status leaves found empty, so count is 0.
                    if (buffer.getStatus().isSuccess()) {
                        for (AutocompletePrediction prediction : buffer) {
                            found.add(prediction);
                        }
                    }
                    // The buffer is released whether or not the status was a success.
                    buffer.release();
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On zero results the predictions field is left as it was, so getCount still
                // returns the earlier size after the invalidate.
                if (results != null && results.count > 0) {
                    predictions = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text placed in the field when a row is picked; the null argument means
                // no style spans.
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getFullText(null));
        return row;
    }
}
