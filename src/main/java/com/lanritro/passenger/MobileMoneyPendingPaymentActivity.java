/*
 * Shows a pending mobile money payment that must be settled, taken from a raw response string
 * passed in the intent. That string is parsed into a details model, which fills the trip id,
 * pickup, destination, amount, pickup time and driver photo. Pay Now forwards the same raw string
 * and the tour id to the subscriber details screen. The back key and the header's left button
 * never simply close the screen; both open a sign-out confirmation. Confirming it calls the logout
 * API, and a parsed reply clears stored data and opens login.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.LoginActivity;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.model.MessageModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

/**
 * Shows the details of a pending mobile money payment and lets the user pay it or sign out.
 ****/
public class MobileMoneyPendingPaymentActivity extends AbstractFragmentActivity {

    private SimpleDraweeView imgDriver;
    /**
     * Kept unparsed so it can be passed unchanged to the subscriber details screen.
     */
    private String pendingPaymentResponseDetails;
    private TextView txtTripIdValue, txtPickupValue, txtDestinationValue, txtAmountToPayValue, txtPickupTime;
    private Button btnPayNow;
    private Activity activity;
    private PendingPaymentDetailsModel pendingPaymentDetailsModel;
    /**
     * Set in setData, so it stays null when the details never parse.
     */
    private String tourId;
    private double finalAmountCollected;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_money_pending_payment);
        activity = this;
        initUI();
        // Set default status color
        setStatusBar();
        setListeners();
        // Runs after initUI because setData writes into the views found there.
        getIntentData();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtTripIdValue = findViewById(R.id.txt_trip_id_title);
        txtPickupValue = findViewById(R.id.txt_pickup_value);
        txtAmountToPayValue = findViewById(R.id.txt_amount_to_pay_value);
        txtDestinationValue = findViewById(R.id.txt_destination_value);
        btnPayNow = findViewById(R.id.btn_pay_now);
        imgDriver = findViewById(R.id.img_driver);
        txtPickupTime = findViewById(R.id.txt_pickup_time);
        // Set font
        btnPayNow.setTypeface(typefaceRegularRound, Typeface.BOLD);

        //Set actionbar title
        if (txtHeader != null)
            txtHeader.setText(activity.getResources().getString(R.string.pending_payment));
        if (txtNotificationCount != null)
            txtNotificationCount.setVisibility(View.GONE);
    }

    private void setListeners() {
        btnPayNow.setOnClickListener(new PayNowClickListener());
        // Routes the header's left button to the sign-out prompt, just like the back key.
        ibtnLeft.setOnClickListener(new onBackClickListener());
    }

    private void setData() {
        tourId = pendingPaymentDetailsModel.getTourId();
        finalAmountCollected = pendingPaymentDetailsModel.getFinalAmountCollected();
        // The trip id row is hidden when there is no user tour id. Pickup and destination keep
        // their layout text when empty.
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getUserTourId())) {
            String tripId = String.format(activity.getResources()
                    .getString(R.string.trip_id_msg_format), pendingPaymentDetailsModel.getUserTourId());
            txtTripIdValue.setText(tripId);
        } else {
            txtTripIdValue.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getSourceAddress())) {
            txtPickupValue.setText(pendingPaymentDetailsModel.getSourceAddress());
        }
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getDestinationAddress())) {
            txtDestinationValue.setText(pendingPaymentDetailsModel.getDestinationAddress());
        }
        // The amount text is the trimmed currency symbol from the stored app settings, a space,
        // then the figure from formatFigureToTwoPlaces.
        String ammount = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
                .getCurrencySymbol().trim() + " " + CommonUtils
                .formatFigureToTwoPlaces(pendingPaymentDetailsModel.getFinalAmountCollected());
        txtAmountToPayValue.setText(ammount);
        // A timestamp of zero or below leaves the pickup time text untouched. Otherwise it is
        // formatted as month/day/year with 12-hour time and an AM/PM marker.
        if (pendingPaymentDetailsModel.getDateTime() > 0) {
            String dateTime = DateUtils.getInstance().getDateFromLong(pendingPaymentDetailsModel
                    .getDateTime(), "MM/dd/yyyy, hh:mm aa");
            txtPickupTime.setText(dateTime);
        }
        loadDriverImage(pendingPaymentDetailsModel.getdPhotoUrl());
    }

    /**
     * Opens the subscriber details screen to confirm and pay the pending amount.
     */
    private void goToConfirmAndPay() {
        // Requires only a non-empty raw string. If parsing failed, tourId is still null here and
        // is forwarded as such.
        if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
            Bundle b = new Bundle();
            b.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
            b.putString("tourId", tourId);
            goToActivity(activity, MobileMoneySubscriberDetailsActivity.class, b);
        }
    }

    private void getIntentData() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            pendingPaymentResponseDetails = bundle.getString("PENDING_PAYMENT_RESPONSE_DETAILS");
            if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
                // Parsing happens only when the extra is non-empty; a null model leaves every view
                // at its layout defaults.
                MobileMoneyPendingPaymentResponseModel pendingPaymentResponseModel = responseParser.
                        getMobileMoneyPendingPaymentResponseModel(pendingPaymentResponseDetails);
                if (pendingPaymentResponseModel != null) {
                    pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
                    setData();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it can only lead to signing out.
        signout();
    }

    /**
     * Method to show image of the driver
     *
     * @param imageUrl image url
     */
    private void loadDriverImage(String imageUrl) {
        // The full URL joins the server base address, the project name and the relative path. It
        // is built even for an empty path but used only when the path is non-empty; otherwise a
        // bundled driver icon is shown.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel
                .SERVER_BASE_PROJECT_NAME + imageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
    }

    /**
     * Asks for confirmation before signing out.
     */
    private void signout() {
        // Titles for dialog box buttons
        final String cancelKey = activity.getResources().getString(R.string.no);
        final String acceptKey = activity.getResources().getString(R.string.yes);
        final String alertMessage = activity.getResources().getString(R.string.signout_msg);
        // DialogDelegate starts logout only when handed this same string, so the two must match.
        final String requestType = "SIGN_OUT";
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity,
                cancelKey, acceptKey, alertMessage, requestType, new DialogDelegate());
        commonMessageDialog.show();
    }

    // LogOut Api Call
    public class LogOutApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String response) {
            Logger.debug("Logout Successful");
            MessageModel successModel = responseParser.getSuccessModel(response);
            // Any parsed reply counts, whatever its type. If parsing fails, the user stays on this
            // screen still signed in.
            if (successModel != null) {
                appPreferenceManager.clearAllData();
                // Stored data is cleared, then the activity stack, and only then does the login
                // screen open.
                clearActivityStack();
                switchToActivity(activity, LoginActivity.class, null);
            }
        }
    }

    /**
     * This public class will holds the communication with the Custom Dialog.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
            // Any other message from the dialog is ignored, leaving the user on this screen.
            if (message.equalsIgnoreCase("SIGN_OUT")) {
                ApiCallAsyncTask logoutApiCalltask = AsyncTaskForRequest.getLogoutApiTask(activity, new LogOutApiCallResult());
                // As with the other tasks, the logout task is passed itself to execute.
                logoutApiCalltask.execute(logoutApiCalltask);
            }
        }
    }

    public class onBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            signout();
        }
    }

    private class PayNowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            goToConfirmAndPay();
        }
    }
}
