/*
 * Fetches the emergency contacts, parses them with Gson into an EmergencyModel, and showContacts
 * lists each one as its name over its number. The add button checks READ_CONTACTS and then calls
 * setContactPermission. That method works out how many contacts may still be added and opens
 * SelectContactActivity with that count and the current model as JSON. The picker's returned model
 * replaces the list in onActivityResult.
 */
package com.lanritro.fragment.passenger;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.model.ContactModel;
import com.lanritro.model.EmergencyModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.SelectContactActivity;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.utils.AppConstants;

import java.util.ArrayList;

/**
 * The passenger's emergency contacts, from the server; add picks more from the device's contacts,
 * up to the allowed number.
 */
public class EmergencyFragment extends Fragment implements AppConstants {

    private PassengerMenuActivity activity;
    private ListView lvEmergencyContacts;
    private TextView txtNoData;
    /**
     * The last model shown; null until the first reply. It supplies the current count and is sent
     * to the picker.
     */
    private EmergencyModel emergencyModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emergency, container, false);
        activity = (PassengerMenuActivity) getActivity();
        activity.setMenuHeader(view, R.string.emergency_contacts);
        lvEmergencyContacts = (ListView) view.findViewById(R.id.lv_emergency_contacts);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        view.findViewById(R.id.btn_add_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission is missing, this only requests it with
                // PERMISSION_REQUEST_READ_CONTACTS; the picker does not open on this tap.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    setContactPermission();
                } else {
                    new PermissionUtil().checkSelfPermission(activity, Manifest.permission.READ_CONTACTS,
                            PassengerMenuActivity.PERMISSION_REQUEST_READ_CONTACTS);
                }
            }
        });
        callEmergencyContactsApi();
        return view;
    }

    private void callEmergencyContactsApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getEmergencyContactsApiTask(activity, new ApiCallAsyncTaskDelegate() {
            @Override
            public void apiCallResult(String result) {
                // The raw reply is parsed straight into the model.
                showContacts(new Gson().fromJson(result, EmergencyModel.class));
            }
        });
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void showContacts(EmergencyModel model) {
        // A missing model or contact list keeps whatever list was shown before.
        if (model == null || model.getmContactModel() == null) {
            return;
        }
        emergencyModel = model;
        ArrayList<String> rows = new ArrayList<>();
        for (ContactModel contact : model.getmContactModel()) {
            rows.add(contact.getContactName() + "\n" + contact.getContactNumber());
        }
        // With an empty list, the no-data text shows.
        txtNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        lvEmergencyContacts.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * With the contacts allowed, opens the contact picker for the contacts still allowed.
     */
    public void setContactPermission() {
        // No model yet counts as zero contacts.
        int contactCount = emergencyModel != null ? emergencyModel.getmContactModel().size() : 0;
        // The limit is reached: the toast shows and the picker stays closed.
        if (contactCount >= EMERGENCY_CONTACT_MAX_COUNT) {
            Toast.makeText(activity, R.string.allowed_emergency_contact, Toast.LENGTH_LONG).show();
            return;
        }
        activity.startActivityForResult(new Intent(activity, SelectContactActivity.class)
                .putExtra(CURRENT_EMERGENCY_CONTACT_COUNT, EMERGENCY_CONTACT_MAX_COUNT - contactCount)
                .putExtra("emergencyJson", new Gson().toJson(emergencyModel)), CONTACT_SUCCESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result that carries the Emergency extra is handled; its model replaces the
        // shown list.
        if (requestCode == CONTACT_SUCCESS && data.hasExtra("Emergency")) {
            showContacts(new Gson().fromJson(data.getStringExtra("Emergency"), EmergencyModel.class));
        }
    }
}
