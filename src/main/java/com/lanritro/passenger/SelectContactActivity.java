/*
 * Lets a passenger pick phone contacts as emergency contacts and sends the chosen ones to the
 * server. onCreate builds the views, reads the allowed count and any already-stored emergency
 * contacts from the intent extras, then starts a background task that reads the device's phone
 * numbers, collapses repeated numbers, sorts them by name and fills the list. Tapping a contact
 * opens a confirmation dialog whose callback marks it selected and records a name/number map in
 * addedContactList. The Done button posts that list, and on success the server's emergency data
 * goes back to the caller in the result intent. A search box swaps the list between a filtered
 * copy and the full list.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanritro.adapter.ContactListAdapter;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.delegate.ContactConfirmationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.ConfirmEmergencyContactDialog;
import com.lanritro.model.ContactModel;
import com.lanritro.model.EmergencyModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectContactActivity extends AbstractFragmentActivity {
    private EditText etSearchBar;
    private ListView lvContactList;
    private Button btnDone;
    private boolean searchFlag;
    /**
     * Keyed by phone number, so when the same number appears on several rows only the last row
     * read is kept.
     */
    HashMap<String, ContactModel> mContactHashMap = new HashMap<String, ContactModel>();
    private ArrayList<ContactModel> contactList;
    private ProgressBar pbContact;
    private TextView txtProgressMessage;
    private ContactModel mContactModel;
    private ArrayList<ContactModel> searchList = new ArrayList<ContactModel>();
    private Activity activity;
    /**
     * selectedContactCount counts contacts confirmed on this screen; currentEmergencyContactCount
     * is the upper limit taken from the intent extras.
     */
    private int selectedContactCount = 0, currentEmergencyContactCount = 0;
    private ContactListAdapter contactsAdapter;
    /**
     * apiEmergencyModel holds the contacts already stored, used for duplicate checks;
     * emergencyModel holds the add-contact reply that is returned to the caller.
     */
    private EmergencyModel apiEmergencyModel, emergencyModel;
    /**
     * Each entry has the keys "name" and "phoneNo"; this list is what the Done button sends to the
     * server.
     */
    List<HashMap<String, Object>> addedContactList = new ArrayList<HashMap<String, Object>>();
    private AppPreferenceManager appPreferenceManager;
    ConfirmEmergencyContactDialog confirmEmergencyContactDialog;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        // Must be set before initUI, which builds AppPreferenceManager from it.
        activity=this;
        initUI();
        getExtras();
        getContactDetails(getContentResolver());
    }

    private void getContactDetails(ContentResolver cr) {
        new ContactAsynTask(this).execute();
    }

    /**
     * This method is used to create an Async Task to get contact in background
     */

    private class ContactAsynTask extends AsyncTask<Void, Void, Void> {
        Context context;
        ContactAsynTask(Context cnt){
            this.context=cnt;
            // The list is replaced on the UI thread before doInBackground fills it, so the
            // background code always appends to an empty list.
            contactList = new ArrayList<ContactModel>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Requested to show progress bar and txt message
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Fetching contact list
            fetchContactDetails();
            return null;


        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This method is called once task is complete, whether its fetch data successfully or not.
            // conditionally  checking whether list is having contact or not.
            showProgress(false);
            if (activity!=null) {
                // With no contacts the list view gets no adapter and stays empty.
                if (contactList != null && contactList.size() > 0) {
                    contactsAdapter = new ContactListAdapter(activity, contactList);
                    lvContactList.setAdapter(contactsAdapter);
                }
            }
        }
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getResources().getString(R.string.select_contact));
        appPreferenceManager = new AppPreferenceManager(activity);
        setStatusBar();
        setHeaderTypeface();
        etSearchBar = (EditText) findViewById(R.id.et_search_bar);
        btnDone = (Button) findViewById(R.id.btn_done);
        lvContactList = (ListView) findViewById(R.id.lv_contact_list);
        pbContact = (ProgressBar) findViewById(R.id.pb_contact);
        txtProgressMessage = (TextView) findViewById(R.id.txt_progress_message);
        if(txtNotificationCount!=null){
            txtNotificationCount.setVisibility(View.GONE);
        }
        btnDone.setTypeface(null, Typeface.BOLD);
        setListener();
    }

    private void getExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Bundle.getInt returns 0 when the key is absent, and with a limit of 0 no contact can
            // be selected.
            currentEmergencyContactCount = b.getInt("EMERGENCY_CONTACT_COUNT");
            String emergencyJson=b.getString("emergencyJson");
            // The JSON is optional; without it apiEmergencyModel stays null and only this screen's
            // picks are checked for duplicates.
            if(!TextUtils.isEmpty(emergencyJson)) {
                Gson gson = new Gson();
                apiEmergencyModel = gson.fromJson(emergencyJson, EmergencyModel.class);
            }
        }
    }

    /**
     * This method is used to set listener to the Views
     */

    public void setListener() {
        lvContactList.setOnItemClickListener(new ListItemClickedListener());
        btnDone.setOnClickListener(new DoneButtonClickListener());
        etSearchBar.addTextChangedListener(new SearchContactFromList());
    }

    /**
     * This method is used to fetch list of contact from the default contact list
     */

    private void fetchContactDetails() {

        ContentResolver cr = getContentResolver();

        // The Phone content URI yields one row per phone number, so a contact with two numbers
        // produces two rows; the null projection returns all columns.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null);

        while (cur.moveToNext()) {
            mContactModel = new ContactModel();
            String id = cur.getString(cur
                    .getColumnIndex(ContactsContract.Contacts._ID));
            String name = cur
                    .getString(cur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = cur
                    .getString(cur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            mContactModel.setContactName(name);
            mContactModel.setContactNumber(phoneNumber);
            // Numbers are used as keys exactly as stored, so "98765 43210" and "9876543210" stay
            // separate entries.
            mContactHashMap.put(phoneNumber, mContactModel);
        }

        cur.close();
        // HashMap values come out in no set order, which is why the list is sorted just below.
        contactList.addAll(mContactHashMap.values());

        // Sort contact list in ascending order
        Collections.sort(contactList, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel contactOne, ContactModel contactTwo) {
                // A contact without a display name sorts first.
                return (contactOne.getContactName() == null ? "" : contactOne.getContactName())
                        .compareTo(contactTwo.getContactName() == null ? "" : contactTwo.getContactName());
            }
        });
     }

    public void setStatusBar(){
        // Window.setStatusBarColor exists only from Lollipop, so older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    /**
     * This class is used to set listener for each contact that user select
     */
    private class ListItemClickedListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes contactList directly, which matches only while the full list is
            // shown; the search watcher switches to FilteredListItemClickedListener for filtered
            // results.
            ContactModel mContact = (ContactModel) contactList.get(position);
            // Deselecting needs no dialog, but selecting goes through the confirmation dialog, and
            // only its callback increments selectedContactCount.
            if (mContact.isSelected()) {
                mContact.setIsSelected(false);
                selectedContactCount--;
                removeAddedContact(mContact);
                contactsAdapter.notifyDataSetChanged();
            } else if (selectedContactCount < currentEmergencyContactCount) {
                String contact_number = mContact.getContactNumber().toString();
                // Length is counted before whitespace is removed, so "12345" is rejected while "12
                // 3456" (seven characters) passes.
                if (contact_number.length() > 6) {
                    showConfirmDialog(mContact);
                } else {
                    displayToastMessage(activity.getResources().getString(R.string.invalid_phone_no));
                }
            } else {
                if (activity != null) {
                    displayToastMessage(activity.getResources().getString(R.string.allowed_emergency_contact));
                }
            }
        }
    }

    /**
     * This class is used to handle clicks on the filtered list which matches the name that user entered
     */
    private class FilteredListItemClickedListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same handling as ListItemClickedListener, but positions index searchList, which
            // backs the filtered adapter.
            ContactModel mContact = (ContactModel) searchList.get(position);
            if (mContact.isSelected()) {
                mContact.setIsSelected(false);
                selectedContactCount--;
                removeAddedContact(mContact);
                contactsAdapter.notifyDataSetChanged();
            } else if (selectedContactCount < currentEmergencyContactCount) {
                String contact_number = mContact.getContactNumber().toString();
                if (contact_number.length() > 6) {
                    showConfirmDialog(mContact);
                } else {
                    displayToastMessage(activity.getResources().getString(R.string.invalid_phone_no));
                }
            } else {
                if (activity != null) {
                    displayToastMessage(activity.getResources().getString(R.string.allowed_emergency_contact));
                }
            }
        }
    }

    /**
     * This class is used to listen to the done button
     */
    private class DoneButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With nothing added, an info dialog is shown with an empty action, so closing it
            // leaves the screen open.
            if (addedContactList != null && addedContactList.size() > 0) {
                addEmergencyContactDetails(addedContactList);
            } else {
                showDialog(activity.getResources().getString(R.string.empty_contact), "", false);
            }
        }
    }

    /**
     * This class is used to filter the contact list by the name that user entered
     */
    private class SearchContactFromList implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Any non-empty text rebuilds the filtered list; clearing the box restores the full
            // list in the else branch.
            if (editable.length() >= 1) {
                searchFlag = true;
                searchList.clear();
                // The clone is shallow, so it holds the same ContactModel objects and a selection
                // made in the filtered view also shows in the full list.
                searchList = (ArrayList<ContactModel>) contactList.clone();
                for (ContactModel contactsModel : contactList) {

                    // Contacts without a name are never removed, so they appear in every search
                    // result.
                    if (contactsModel.getContactName() != null) {
                        String contactName = contactsModel.getContactName();
                        // Pattern.quote makes the typed text match literally, so "+" or "(" cannot
                        // break the pattern; the match is a case-insensitive substring, so "an"
                        // finds both "Anand" and "Susan".
                        Pattern pt = Pattern.compile(Pattern.quote(etSearchBar.getText()
                                .toString()), Pattern.CASE_INSENSITIVE);
                        Matcher match = pt.matcher(contactName);
                        if (!match.find()) {
                            searchList.remove(contactsModel);
                        }
                    }
                }
                if (activity != null) {
                    contactsAdapter = new ContactListAdapter(activity, searchList);
                    // The click listener is swapped together with the adapter so tapped positions
                    // index searchList.
                    lvContactList.setOnItemClickListener(new FilteredListItemClickedListener());
                    lvContactList.setAdapter(contactsAdapter);
                }
            } else {
                // searchFlag makes the full list come back only once, when the box is cleared
                // after a search, and not on every later empty edit.
                if (searchFlag) {
                    searchFlag = false;
                    contactsAdapter = null;
                    if (activity != null) {
                        contactsAdapter = new ContactListAdapter(activity, contactList);
                        lvContactList.setOnItemClickListener(new ListItemClickedListener());
                        lvContactList.setAdapter(contactsAdapter);
                    }
                }

            }
        }
    }

    /**
     * This method is used to show progress bar and txt message.
     */
    private void showProgress(boolean isLoading) {
        if (isLoading) {
            pbContact.setVisibility(View.VISIBLE);
            txtProgressMessage.setVisibility(View.VISIBLE);
            lvContactList.setVisibility(View.GONE);
        } else {
            pbContact.setVisibility(View.GONE);
            txtProgressMessage.setVisibility(View.GONE);
            lvContactList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method is used make api call for adding contact to the passengers emergency contact list.
     */
    private void addEmergencyContactDetails(List<HashMap<String, Object>> mEmergencyContactList) {

        // Make api call and get response, so that it can update contact list.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.addEmergencyContactApiTask(this, mEmergencyContactList, new AddContactApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * This class is used to map Json response with model class object for Add Contact api Call.
     */
    private class AddContactApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.info(result);
            Gson gson = new Gson();
            MessageModel messageModel;
            try {
                messageModel = gson.fromJson(result, MessageModel.class);
            } catch (JsonSyntaxException e) {
                // A reply that is not JSON, such as an error page, is a failure.
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                return;
            }
            // Only "error" or "ERROR-BUSSINESS", in any case, count as failure. Anything else,
            // including an empty reply, is treated as success.
            if (messageModel != null && messageModel.getType() != null &&
                    (messageModel.getType().equalsIgnoreCase("error") || messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {
                // Messages are joined with commas, so ["Invalid","Limit"] becomes "Invalid,Limit,"
                // and then "Invalid,Limit" once the trailing comma is cut.
                String errMsg = "";
                if (messageModel.getMessages() != null && messageModel.getMessages() != null) {
                    for (String msg : messageModel.getMessages()) {
                        errMsg += (msg + ",");
                    }
                }
                // Strip the trailing comma
                if (errMsg.lastIndexOf(',') != -1) {
                    errMsg = errMsg.substring(0, errMsg.lastIndexOf(','));
                }
                showDialog(errMsg, "", false);
            } else {
                // On success the same reply is parsed again as EmergencyModel, and the
                // "CONTACT_ADDED" action tells DialogDelegate to finish with a result.
                emergencyModel = gson.fromJson(result, EmergencyModel.class);
                showDialog(activity.getResources().getString(R.string.contact_added_success), "CONTACT_ADDED", false);
            }
        }
    }

    /**
     * This method is used to show dialog to display information.
     */
    private void showDialog(String message, String action, boolean isCancellable) {
        // Every info dialog reports back through DialogDelegate; the action string decides whether
        // closing it ends the screen.
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(
                activity, activity.getResources().getString(R.string.ok), message,
                action, new DialogDelegate()
        );
        commonInfoDialog.show();
        // Applied after show(), so the dialog is already on screen when its cancel behaviour is
        // set.
        commonInfoDialog.setCancelable(isCancellable);
    }

    /**
     * This class is used to get communication/callback from dialog.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String str) {
            // Only "CONTACT_ADDED" acts; error dialogs pass an empty action and leave the screen
            // open.
            if (activity != null && str.trim().equals("CONTACT_ADDED")) {
                // The launching intent is reused as the result data; the caller reads the
                // "CONTACT" and "Emergency" extras from it.
                Intent intent = activity.getIntent();
                intent.putExtra("CONTACT", "SUCCESS");
                intent.putExtra("Emergency", new Gson().toJson(emergencyModel).toString());
                activity.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * This method is used to show dialog to display contact information.
     */
    private void showConfirmDialog(ContactModel mContact) {
        confirmEmergencyContactDialog = new ConfirmEmergencyContactDialog(activity, mContact.getContactName(),
                mContact.getContactNumber(), new ContactConfirmationDelegate(mContact));
        // The no-title feature is requested before show(), because window features must be set
        // before the dialog builds its content.
        confirmEmergencyContactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmEmergencyContactDialog.show();
    }

    /**
     * This class is used to get communication/callback from dialog.
     */
    public class ContactConfirmationDelegate implements ContactConfirmationInterface {
        /**
         * Holds the contact that was tapped when the dialog opened, so the callback marks that row
         * and not whatever the list shows later.
         */
        ContactModel mContact;

        public ContactConfirmationDelegate(ContactModel contact) {
            this.mContact = contact;
        }

        @Override
        public void setContactDetails(String contactName, String contactNumber) {
            // Whitespace is removed, so "98765 43210" becomes "9876543210"; this stripped form is
            // what gets stored and checked for duplicates.
            String phoneNo = contactNumber.replaceAll("\\s+", "");
            // An empty name does nothing, and the dialog stays open.
            if (!TextUtils.isEmpty(contactName)) {
                if (!checkDuplicateContact(phoneNo)) {
                    // Only unselected contacts reach the dialog, so this toggle sets the flag to
                    // true.
                    mContact.setIsSelected(!mContact.isSelected());
                    selectedContactCount++;
                    HashMap<String, Object> mContactInfo = new HashMap<String, Object>();
                    mContactInfo.put("name", contactName);
                    mContactInfo.put("phoneNo", phoneNo);
                    // An entry is added only while the list holds fewer entries than the limit.
                    if (addedContactList.size() < currentEmergencyContactCount) {
                        addedContactList.add(mContactInfo);
                    }
                    contactsAdapter.notifyDataSetChanged();
                    confirmEmergencyContactDialog.dismiss();
                    hideKeyboard(etSearchBar);
                } else {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.msg_duplicate_number));
                    }
                }
            }
        }
    }

    /**
     * Takes a deselected contact out of the contacts to send, by its number as it was added.
     */
    private void removeAddedContact(ContactModel contact) {
        // Strips whitespace the same way setContactDetails did, so the number matches the stored
        // "phoneNo"; only the first matching entry is removed.
        String phoneNo = contact.getContactNumber().replaceAll("\\s+", "");
        for (int i = 0; i < addedContactList.size(); i++) {
            if (phoneNo.equals(addedContactList.get(i).get("phoneNo"))) {
                addedContactList.remove(i);
                return;
            }
        }
    }

    /**
     * This method is used to check duplicate number
     */
    private boolean checkDuplicateContact(String phoneNo) {
        boolean isContactAdded = false;
        // Check against the emergency contacts already stored for the passenger
        if (apiEmergencyModel != null && apiEmergencyModel.getmContactModel().size() > 0) {
            for (int count = 0; count < apiEmergencyModel.getmContactModel().size(); count++) {
                if (((ContactModel) apiEmergencyModel.getmContactModel().get(count)).getContactNumber().trim().equals(phoneNo.trim())) {
                    return true;
                }
            }
        }
        // Check against the contacts selected on this screen
        int i = 0;
        while (i < addedContactList.size()) {
            // containsValue checks every value in the entry, name as well as number, and the loop
            // stops at the first match.
            if (addedContactList.get(i).containsValue(phoneNo)) {
                isContactAdded = true;
                break;
            } else {
                isContactAdded = false;
            }
            i++;
        }

        return isContactAdded;
    }
}
