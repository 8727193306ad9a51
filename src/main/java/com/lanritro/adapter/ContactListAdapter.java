/*
 * Binds each ContactModel to a row with name, number and a check box. The box only mirrors
 * isSelected; nothing here listens to it, so a pick must be made in the model and the list
 * refreshed.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.ContactModel;

import java.util.ArrayList;

/**
 * The device's contacts, each with its number and whether it is picked.
 */
public class ContactListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list is held by reference; getCount and getView read it as it stands at each
     * call.
     */
    private ArrayList<ContactModel> contacts;

    public ContactListAdapter(Activity activity, ArrayList<ContactModel> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public ContactModel getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled. setChecked below runs on every bind,
            // so a reused row never keeps the previous contact's tick.
            convertView = activity.getLayoutInflater().inflate(R.layout.row_contact, parent, false);
        }
        ContactModel contact = contacts.get(position);
        ((TextView) convertView.findViewById(R.id.txt_contact_name)).setText(contact.getContactName());
        ((TextView) convertView.findViewById(R.id.txt_contact_number)).setText(contact.getContactNumber());
        ((CheckBox) convertView.findViewById(R.id.cb_selected)).setChecked(contact.isSelected());
        return convertView;
    }
}
