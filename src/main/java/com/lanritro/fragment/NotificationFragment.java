/*
 * Inflates the list screen, sets the menu header through the host PassengerMenuActivity, and
 * immediately starts the notifications request. The callback parses the body straight into
 * MessageModel with Gson. When a messages array is present, it fills a plain ArrayAdapter list,
 * toggles the empty label and tells the host to update its count.
 */
package com.lanritro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;

import java.util.Arrays;

/**
 * The user's notifications, from the server; opening them clears the menu's unread count.
 */
public class NotificationFragment extends Fragment {

    private PassengerMenuActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // The host must be a PassengerMenuActivity, because the cast fails on any other activity;
        // the callback later reuses this reference.
        activity = (PassengerMenuActivity) getActivity();
        activity.setMenuHeader(view, R.string.notifications);
        final ListView lvNotifications = (ListView) view.findViewById(R.id.lv_notifications);
        final TextView txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getNotificationsApiTask(activity, new ApiCallAsyncTaskDelegate() {
            @Override
            public void apiCallResult(String result) {
                MessageModel notifications = new Gson().fromJson(result, MessageModel.class);
                // Gson yields null for an empty body, so a missing reply, or one without messages,
                // leaves the list empty and the count untouched.
                if (notifications != null && notifications.getMessages() != null) {
                    txtNoData.setVisibility(notifications.getMessages().length == 0 ? View.VISIBLE : View.GONE);
                    // simple_list_item_1 shows each element's toString().
                    lvNotifications.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                            Arrays.asList(notifications.getMessages())));
                    activity.setPassengerMenuNotificationCount();
                }
            }
        });
        apiCallAsyncTask.execute(apiCallAsyncTask);
        return view;
    }
}
