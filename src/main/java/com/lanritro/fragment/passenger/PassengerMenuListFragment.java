/*
 * Builds the side menu from a string array chosen by the stored user's role. Each tap is passed to
 * the host's onMenuSelected before that row is highlighted. The header shows the stored name,
 * photo and credit; tapping the name opens the profile, and tapping the credit starts
 * CreditSelectActivity for a result on the host. While the view exists, a receiver on the
 * application context updates the notification badge or reloads the profile on broadcast. The
 * adapter reads the selected position, titles and badge count on every redraw, so each setter ends
 * with notifyDataSetChanged.
 */
package com.lanritro.fragment.passenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.model.UserModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.passenger.CreditSelectActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.PassengerProfileActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The side menu: the user's name, photo and credit over the menu items, which open their screens.
 * Operators and business owners get their own, shorter list.
 */
public class PassengerMenuListFragment extends Fragment {

    private PassengerMenuActivity activity;
    /**
     * The highlighted row, set by the constructor and by setMenuItem.
     */
    private int selectedItem;
    private ArrayList<String> titles;
    /**
     * Index of the notifications title in titles. It is -1 when the chosen array lacks that title,
     * and then no row ever shows the badge.
     */
    private int notificationPosition;
    private int notificationCount;
    private AppPreferenceManager appPreferenceManager;
    private MenuAdapter menuAdapter;
    private TextView txtUserName;
    private TextView txtCredit;
    private SimpleDraweeView imgProfilePic;
    private MenuBroadcastReceiver menuBroadcastReceiver;

    /**
     * Both fields are set before onCreateView, which uses this activity for preferences, inflation
     * and the receiver.
     */
    public PassengerMenuListFragment(PassengerMenuActivity activity, int selectedItem) {
        this.activity = activity;
        this.selectedItem = selectedItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_list, container, false);
        appPreferenceManager = new AppPreferenceManager(activity);
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        // With no stored user the role is empty, so the passenger list is used.
        String userRole = userModel != null ? userModel.getUserRole() : "";
        // Compared ignoring case; both operators and business owners get the operator list.
        boolean isOperator = AppConstants.OPERATOR_ROLE.equalsIgnoreCase(userRole)
                || AppConstants.BUSINESS_OWNER_ROLE.equalsIgnoreCase(userRole);
        // Copied into its own ArrayList, which setTitle changes in place.
        titles = new ArrayList<>(Arrays.asList(getResources().getStringArray(
                isOperator ? R.array.menu_items_operator : R.array.menu_items_passenger)));
        notificationPosition = titles.indexOf(getString(R.string.notifications));

        txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
        txtCredit = (TextView) view.findViewById(R.id.txt_credit);
        imgProfilePic = (SimpleDraweeView) view.findViewById(R.id.img_profile_pic);
        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, PassengerProfileActivity.class));
            }
        });
        txtCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host starts it, so the result with LOW_CREDIT_UPDATE goes to the host's
                // onActivityResult.
                activity.startActivityForResult(new Intent(activity, CreditSelectActivity.class), AppConstants.LOW_CREDIT_UPDATE);
            }
        });
        ListView lvMenu = (ListView) view.findViewById(R.id.lv_menu);
        menuAdapter = new MenuAdapter();
        lvMenu.setAdapter(menuAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The host is told first, then the row is highlighted.
                activity.onMenuSelected(position);
                setMenuItem(position);
            }
        });

        setProfileData();
        updateMenuCredit();

        menuBroadcastReceiver = new MenuBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(AppConstants.BADGE_COUNT_BROADCAST);
        intentFilter.addAction(AppConstants.PASSENGER_PROFILE_UPDATE_BROADCAST);
        // Each onCreateView registers a new receiver here, so onDestroyView must unregister it
        // from this same application context.
        activity.getApplicationContext().registerReceiver(menuBroadcastReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        activity.getApplicationContext().unregisterReceiver(menuBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Marks the item at the position as the open one.
     */
    public void setMenuItem(int position) {
        selectedItem = position;
        // Guarded because it can be called before onCreateView creates the adapter. setTitle and
        // setNotificationCount need the view to be created first.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    public void setTitle(int position, String title) {
        // The position must be within titles; otherwise it throws IndexOutOfBoundsException.
        titles.set(position, title);
        menuAdapter.notifyDataSetChanged();
    }

    public String getTitle(int position) {
        return titles.get(position);
    }

    /**
     * Shows the stored user's name and photo.
     */
    public void setProfileData() {
        // Read fresh from preferences each time, so a profile-update broadcast shows newly saved
        // data.
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        if (userModel == null) {
            return;
        }
        txtUserName.setText(userModel.getFirstName() + " " + userModel.getLastName());
        if (!TextUtils.isEmpty(userModel.getPhotoUrl())) {
            // The stored photo path is appended to SERVER_BASE_IP and SERVER_BASE_PROJECT_NAME to
            // form the full URL.
            imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(AbstractApiModel.SERVER_BASE_IP
                    + AbstractApiModel.SERVER_BASE_PROJECT_NAME + userModel.getPhotoUrl()));
        } else {
            imgProfilePic.setImageResource(R.drawable.img_profile_pic);
        }
    }

    /**
     * Shows the stored credit balance.
     */
    public void updateMenuCredit() {
        String creditBalance = appPreferenceManager.getCreditBalance();
        // The text is the credit label, a space, the trimmed currency symbol, a space, then the
        // balance. An empty stored balance shows 0 formatted by formatFigureToTwoPlaces; any other
        // balance is shown as stored.
        txtCredit.setText(getString(R.string.credit) + " "
                + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
                + " " + (TextUtils.isEmpty(creditBalance) ? CommonUtils.formatFigureToTwoPlaces(0) : creditBalance));
    }

    /**
     * Shows the number of unread notifications beside the notifications item; 0 hides it.
     */
    public void setNotificationCount(int count) {
        notificationCount = count;
        menuAdapter.notifyDataSetChanged();
    }

    private class MenuBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The only other action in the filter is the profile update, which reloads the name
            // and photo.
            if (AppConstants.BADGE_COUNT_BROADCAST.equals(intent.getAction())) {
                // A missing extra defaults to 0, which hides the badge.
                setNotificationCount(intent.getIntExtra(AppConstants.BADGE_COUNT, 0));
            } else {
                setProfileData();
            }
        }
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public String getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.row_menu, parent, false);
            }
            TextView txtMenuTitle = (TextView) convertView.findViewById(R.id.txt_menu_title);
            TextView txtMenuCount = (TextView) convertView.findViewById(R.id.txt_menu_count);
            txtMenuTitle.setText(titles.get(position));
            // Rows are recycled, so every row sets both its selected state and its background.
            // Background 0 clears the colour left by an earlier selected row.
            convertView.setSelected(position == selectedItem);
            convertView.setBackgroundResource(position == selectedItem ? R.color.menu_selected_color : 0);
            if (position == notificationPosition && notificationCount > 0) {
                txtMenuCount.setVisibility(View.VISIBLE);
                // A count above MAX_NOTIFICATION_COUNT_TO_DISPLAY shows that maximum with "+". For
                // example, with a maximum of 9, a count of 12 shows "9+".
                txtMenuCount.setText(notificationCount > AppConstants.MAX_NOTIFICATION_COUNT_TO_DISPLAY
                        ? AppConstants.MAX_NOTIFICATION_COUNT_TO_DISPLAY + "+" : String.valueOf(notificationCount));
            } else {
                // A recycled row could still show a badge from an earlier use, so it is hidden
                // explicitly.
                txtMenuCount.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
