/*
 * Shows the user's saved favourite locations in pages and returns the tapped one, as JSON, to the
 * screen that opened it. favLocationsApiCall asks for a page starting at offset `start`. Its
 * callback appends the page to favouriteLocationModels and rebuilds the adapter. The scroll
 * listener asks for the next page only while `loadMore` is true and the last page added more than
 * nine rows. `start`, `loadMore` and the model list are shared by the scroll listener and the
 * result callback.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanritro.adapter.FavouriteLocationListAdapter;
import com.lanritro.adapter.FavouriteLocationsAdapter;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.ui.SwipeDetector;

import java.util.ArrayList;

/**
 * <h1>LocationListActivity</h1>
 * <p>
 * Used to display the saved/favorite locations.
 */
public class LocationListActivity extends AbstractFragmentActivity {

    private View view;
    private PullToRefreshListView lvLocationList;
    private Activity activity;
    private SwipeDetector mSwipeDetector;
    private TextView txtNoLocationMsg;
    private int start = 0;
    private boolean loadMore = true;
    private ArrayList<FavouriteLocationModel> favouriteLocationModels;
    private FavouriteLocationsAdapter favouriteLocationsAdapter;
    private FavouriteLocationListAdapter locationListAdapter;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_list);
        activity = this;
        initUI();
        // initUI must run first, because it creates the list and the collection that this
        // request's callback fills. The first request uses offset 0.
        favLocationsApiCall();
        if (getIntent().hasExtra("action")) {
            action = getIntent().getStringExtra("action");

        }
        setStatusBar();
    }

    /**
     * Initialize UI resources
     */
    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getResources().getString(R.string.favorite_locations));
        ibtnRight.setVisibility(View.INVISIBLE);
        ibtnLocation.setVisibility(View.GONE);
        txtNotificationCount.setVisibility(View.INVISIBLE);

        lvLocationList = (PullToRefreshListView) findViewById(R.id.lv_locations);
        mSwipeDetector = new SwipeDetector(activity);
        txtNoLocationMsg = (TextView) findViewById(R.id.txt_msg);
        txtNoLocationMsg.setVisibility(View.GONE);

        // This list is created once and only ever appended to. Its size is the offset for the next
        // page.
        favouriteLocationModels = new ArrayList<FavouriteLocationModel>();

        /**
         * Listener for loading more favorite locations
         */
        lvLocationList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This detects that the end of the list is close. For example, first 5, visible 6
                // and total 11 gives 5+1+6 = 12 > 11, which triggers a load.
                if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
                    // More than nine rows since the last offset means the previous page was full.
                    // For example, with start 0 and size 10, 10 > 9, so the next request starts at
                    // 10. If that page brings 7 rows, 17 - 10 = 7 and no further request is made.
                    if (favouriteLocationModels != null && loadMore && favouriteLocationModels.size() - start > 9) {
                        start = favouriteLocationModels.size();
                        favLocationsApiCall();
                        // Blocks repeat requests while scroll callbacks keep firing for the same
                        // position, until the page comes back.
                        loadMore = false;
                    }
                }
            }
        });

        /**
         * Sends result to previous activity on selecting an item
         */
        lvLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions count one row before the first model, so position - 1 finds the tapped
                // model. It is serialized with Gson so the caller can rebuild it from the
                // "LocationJson" extra.
                String locationJson = new Gson().toJson(favouriteLocationModels.get(position - 1));
                intent.putExtra("LocationJson", locationJson);
                setResult(RESULT_OK, intent);
                activity.finish();
            }
        });
        setAdapter();
    }

    /**
     * asynchronous API call
     */
    private void favLocationsApiCall() {
        // A new delegate is made for each request, and the current `start` is sent as the page
        // offset.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getFavLocationsApiTask(activity, start, new favLocationsApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * listens to response of FavLocations api call
     */
    private class favLocationsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            ArrayList<FavouriteLocationModel> tempListModel = responseParser.getFavLocationsList(result);

            // A null or empty page, including one after earlier pages loaded, stops paging and
            // shows the no-data message.
            if (tempListModel != null && !tempListModel.isEmpty()) {
                txtNoLocationMsg.setVisibility(View.GONE);
                // Each page, from start on, is appended to the rows already loaded.
                favouriteLocationModels.addAll(tempListModel);
                // Paging is allowed again only once a page with rows has arrived, which undoes the
                // block set in onScroll.
                loadMore = true;
                // The adapter is rebuilt over the whole list, not only the new page.
                setAdapter();
            } else {
                loadMore = false;
                txtNoLocationMsg.setVisibility(View.VISIBLE);
                txtNoLocationMsg.setText(R.string.no_data_available);
            }
        }
    }

    /**
     * This method is used to set the locations list adapter to the list of locations.
     */
    private void setAdapter() {
        // Each call makes a new adapter over the same list object and puts it on the list view.
        locationListAdapter = new FavouriteLocationListAdapter(activity, favouriteLocationModels);
        lvLocationList.setAdapter(locationListAdapter);
    }
}
