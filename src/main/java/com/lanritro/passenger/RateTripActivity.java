/*
 * Shows a finished trip's driver name, date, trip number and photo, and lets the passenger give a
 * star rating with an optional comment, or shows an earlier rating read-only. The trip data comes
 * either as JSON in the launching intent or, when that is absent, from the trip invoice API keyed
 * by the tourId extra. Both paths end in setData and, when the passenger has already rated, in
 * setRatings. A submit sends the rating through an async API task, and a success reply opens a
 * non-cancelable dialog whose OK action either returns RESULT_OK to the caller or opens the
 * invoice screen. The tripInvoiceModel field is the shared state: goToInvoice does nothing until
 * it holds a model with a tour id.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

import java.util.HashMap;

/**
 * This activity is used to rate the driver once trip is completed.
 */
public class RateTripActivity extends AbstractFragmentActivity {

    private Activity activity;
    private RatingBar ratingBar;
    private EditText etWriteComment;
    private Button btnSubmit;
    private TextView txtTourId, txtUserName, txtDateTimeVal, txtCharCount;
    private SimpleDraweeView imgProfilePic;
    private int defaultImageWidth;

    private String tripStatus;
    private AlertDialogMessage alertDialogMessage;
    private ApiCallAsyncTask apiCallAsyncTask;
    /**
     * userTourId stays "0" until setData copies it from a model; tourId starts null, is set from
     * the intent extra, and is then overwritten by setData.
     */
    private String userTourId = "0", tourId;
    /**
     * comment and rating are captured on each submit click and read again by
     * PassengerRatingApiResult when the reply arrives.
     */
    private String comment;
    private Float rating;
    /**
     * True only when the launcher passed IS_FROM_INVOICE as true; it decides whether a successful
     * rating returns a result or opens the invoice screen.
     */
    private boolean isFromInvoice;
    /**
     * Null until it is built from the userTourJson extra or from a non-null invoice API reply.
     */
    private TripInvoiceModel tripInvoiceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_your_driver);

        activity = this;
        // appPreferenceManager must exist before any rating reply arrives, because
        // PassengerRatingApiResult reads the passenger's first name from it.
        appPreferenceManager = new AppPreferenceManager(activity);

        initUI();
        setHeaderTypeface();
        setStatusBar();

        // Logged after initUI, so this is the extra's value or, when the JSON extra was present,
        // the value setData took from the model.
        Logger.debug("TripId--->" + tourId);
    }

    /**
     * This method is used to initialize UI.
     */

    public void initUI() {
        super.initUI();

        // initialize all view elements
        txtNotificationCount.setVisibility(View.GONE);

        ibtnRight.setImageResource(R.drawable.icon_share);
        ibtnRight.setVisibility(View.INVISIBLE);
        ratingBar = (RatingBar) findViewById(R.id.rb_driver);
        // Starting at zero stars means a submit made without touching the bar is caught by the
        // below-half-star check in SubmitOnClickListener.
        ratingBar.setRating(0);

        etWriteComment = (EditText) findViewById(R.id.et_write_comment);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        txtCharCount = (TextView) findViewById(R.id.txt_character_count);
        txtTourId = (TextView) findViewById(R.id.txt_trip_id);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        txtDateTimeVal = (TextView) findViewById(R.id.txt_trip_date);
        imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
        imgProfilePic.setImageResource(R.drawable.icon_driver_profile_pic);

        txtHeader.setText(getResources().getString(R.string.header_rate_driver));

        setListeners();
        // The tourId extra is needed only when no userTourJson extra is given, because it is the
        // key for the invoice API call.
        if (getIntent().hasExtra("tourId")) {
            tourId = getIntent().getExtras().getString("tourId");
        }
        if (getIntent().hasExtra("IS_FROM_INVOICE")) {
            isFromInvoice = getIntent().getExtras().getBoolean("IS_FROM_INVOICE", false);
        }
        if (getIntent().hasExtra("userTourJson")) {
            Gson gson = new Gson();
            // Gson fills a TripInvoiceModel from the JSON string; a null string yields a null
            // model, which falls through to the API call below.
            tripInvoiceModel = gson.fromJson(getIntent().getExtras().getString("userTourJson"), TripInvoiceModel.class);
        }

        // Without a model the views stay empty until the invoice reply arrives; with one they are
        // filled at once and locked if the passenger already rated.
        if (tripInvoiceModel == null) {
            callTripInvoiceApi();
        } else {
            setData();
            if (tripInvoiceModel != null && tripInvoiceModel.isPassengerRated()) {
                setRatings();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then goToInvoice opens the invoice screen only when a
        // model with a non-empty tour id is loaded.
        super.onBackPressed();
        goToInvoice();
    }

    /**
     * Puts the screen in read-only mode for a trip that is already rated. It shows the saved
     * comment, or a no-review string when the comment is null or empty, and sets the saved stars.
     * It makes the comment and stars non-editable and hides the submit button and the character
     * counter.
     */
    private void setRatings() {
        if (tripInvoiceModel.getPassengerComments() != null && tripInvoiceModel.getPassengerComments().length() > 0) {
            etWriteComment.setText(tripInvoiceModel.getPassengerComments());
        } else {
            etWriteComment.setText(R.string.no_review_available);
        }
        ratingBar.setRating(tripInvoiceModel.getPassengerRatings());
        etWriteComment.setClickable(false);
        etWriteComment.setFocusable(false);
        etWriteComment.setOnLongClickListener(null);
        btnSubmit.setVisibility(View.GONE);
        ratingBar.setIsIndicator(true);
        ratingBar.setFocusable(false);
        txtCharCount.setVisibility(View.GONE);
    }

    /**
     * This method is used to set data to the respective views.
     */
    private void setData() {
        // Overwrites tourId with the model's value, so later rating submits use the tour id from
        // the loaded model rather than the intent extra.
        tourId = tripInvoiceModel.getTourId();
        userTourId = tripInvoiceModel.getUserTourId();
        txtUserName.setText(tripInvoiceModel.getFirstName());
        // The pattern puts the date and the 12-hour time with AM/PM on separate lines.
        txtDateTimeVal.setText("" + DateUtils.getInstance().getDateFromLong(tripInvoiceModel.getDateTime(), "MM/dd/yyyy, \nhh:mm aa"));
        // Integer.parseInt needs userTourId to be a plain decimal number, otherwise it throws
        // NumberFormatException. It also drops leading zeros, so "0042" is shown as 42 after the
        // trip id label.
        txtTourId.setText(getResources().getString(R.string.trip_id_msg) + " " + Integer.parseInt(userTourId) + ".");
        loadProfileImage(tripInvoiceModel.getdPhotoUrl());
    }

    private void setListeners() {
        ibtnRight.setOnClickListener(new ShareOnClickListener());
        btnSubmit.setOnClickListener(new SubmitOnClickListener());
        etWriteComment.addTextChangedListener(new CommentTextWatcher());
        ibtnLeft.setOnClickListener(new BackButtonPressed());
    }

    /**
     * This method is used to display dialog.
     *
     * @param message
     * @param action  specify the action which is performed on dialog when done button is pressed.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        // The action string comes back through DialogDelegate when OK is pressed; only "rating"
        // leads to navigation, so validation prompts pass an empty action.
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        // Cancelability is applied after show; false keeps the back key from dismissing the
        // dialog, so OK is the way out and the action is delivered.
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * This method is used to load the profile pic.
     *
     * @param imageUrl is the address of the profile pic.
     */
    private void loadProfileImage(String imageUrl) {
        // The server base address and project name are prefixed to the relative photo path; the
        // result is used only when that path is non-empty, and otherwise the default driver icon
        // is set.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.setPlaceHolderFresco(imgProfilePic);
            imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        } else {
            imgProfilePic.setImageResource(R.drawable.icon_driver_profile_pic);
        }
    }


    private void callTripInvoiceApi() {
        TripInvoiceApiCallResult tripInvoiceApiCallResult = new TripInvoiceApiCallResult();

        // The reply goes to TripInvoiceApiCallResult; tourId here is whatever the intent extra
        // held, and may be null.
        apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId, activity, tripInvoiceApiCallResult);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void goToInvoice() {
        // Nothing happens while the model is missing or has an empty tour id, for example when
        // Back is pressed before the invoice reply arrives.
        if (tripInvoiceModel != null && !TextUtils.isEmpty(tripInvoiceModel.getTourId())) {
            Bundle bundle = new Bundle();
            bundle.putString("tourId", tripInvoiceModel.getTourId());
            bundle.putString("userTourId", tripInvoiceModel.getUserTourId());
            switchToActivity(activity, BookingHistoryInvoiceActivity.class, bundle);
        }
    }

    private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                // A reply containing an HTML page header is treated as a server error page rather
                // than data, and only a toast is shown.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    TripInvoiceModel tempTripInvoiceModel = responseParser.getTripInvoiceModel(result);
                    // A reply that fails to parse leaves the previous model and views unchanged; a
                    // null result is ignored entirely.
                    if (tempTripInvoiceModel != null) {
                        tripInvoiceModel = tempTripInvoiceModel;
                        setData();
                        if (tripInvoiceModel.isPassengerRated()) {
                            setRatings();
                        }
                    }
                }
            }
        }
    }

    /**
     * This inner class is used to perform actions on button back pressed.
     */

    private class BackButtonPressed implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            goToInvoice();
        }
    }

    /**
     * This inner class is used to perform action on dialog button click.
     */

    public class DialogDelegate implements CommunicationInterface {
        public void setCommunication(String flag) {
            // Only the "rating" action from the success dialog navigates; dialogs shown with an
            // empty action do nothing here.
            if (flag.equalsIgnoreCase("rating")) {
                if (isFromInvoice) {
                    // When this screen was opened from the invoice, it reports RESULT_OK to the
                    // caller and finishes; otherwise goToInvoice opens the invoice screen.
                    setResult(RESULT_OK);
                    activity.finish();
                } else {
                    goToInvoice();
                }
            }
        }
    }

    /**
     * This inner class is used to perform action on alert dialog ok button.
     */

    private class PassengerRattingAlertDialoglistener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            activity.finish();
        }
    }


    /**
     * This inner class receives the callback from the api.
     */
    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {

        public PassengerRatingApiResult() {
        }

        public void apiCallResult(String result) {

            MessageModel messageModel = responseParser.getSuccessModel(result);
            // A reply that does not parse, or whose type is not SUCCESS compared ignoring case, is
            // dropped with no message to the user.
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                HashMap<String, String> hm = new HashMap<>();
                hm.put("passenger_name", appPreferenceManager.getFirstName());
                hm.put("trip_id", tourId);
                hm.put("rating", rating + "");
                hm.put("message", comment);
                // The server's message is shown in a non-cancelable dialog with the action
                // "rating", so pressing OK runs DialogDelegate's navigation.
                showDialog(responseParser.getMessage(messageModel), "rating", false);
            }
        }
    }

    /**
     * This inner class is used to perform action on submit button click event.
     */
    private class SubmitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The comment is trimmed, so a comment made only of spaces is sent as an empty string.
            comment = etWriteComment.getText().toString().trim();
            Logger.debug("comment = " + comment + " rating =" + rating);
            rating = ratingBar.getRating();
            // Below half a star, such as the initial zero, a cancelable prompt is shown and
            // nothing is sent; for example 0.0 stops here, while 0.5 goes on to the request.
            if (rating < .5) {
                showDialog(getString(R.string.rate_driver_msg), "", true);
            } else {
                if (rating < .3 && comment.equalsIgnoreCase("")) {
                    showDialog(activity.getResources().getString(R.string.rate_before_submit), "", false);
                } else {
                    // Sends the current tourId, the trimmed comment and the rating as Float text,
                    // so 4.5 stars becomes "4.5"; the reply is handled by
                    // PassengerRatingApiResult.
                    apiCallAsyncTask = AsyncTaskForRequest.getRatingByPassengerApiTask(tourId, comment, rating.toString(), activity, new PassengerRatingApiResult());
                    apiCallAsyncTask.execute(apiCallAsyncTask);
                }
                // The keyboard is hidden only on this branch, so the below-half-star prompt leaves
                // it as it was.
                hideKeyboard(btnSubmit);
            }
        }
    }


    /**
     * This inner class is used to perform action on share button click event.
     */
    private class ShareOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * This inner class is used to perform action on  on text changed event.
     */
    private class CommentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int charEnteredLength = s.length();
            // Shows the characters left out of 200, so 15 typed characters give "(185)"; it uses
            // the whole text length, not the size of this one change.
            txtCharCount.setText("(" + (200 - charEnteredLength) + ")");

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
