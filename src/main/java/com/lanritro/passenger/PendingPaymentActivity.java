/*
 * Shows a pending trip payment and either starts a CCAvenue payment for it or signs the user out.
 * onCreate sets up views and listeners, then parses the PENDING_PAYMENT_RESPONSE_DETAILS extra
 * into the trip details and CCAvenue credentials. setData displays the details, and the pay button
 * relies on both. Pay Now requests an RSA key for the tour, and a usable key reply opens
 * CCAvenueWebViewActivity with that reply and the original pending payment string. Neither the
 * back key nor the header's left button simply closes the screen. Both open a sign-out
 * confirmation, and a confirmed sign-out calls the logout API and, on success, clears stored data
 * and opens LoginActivity.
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
import com.lanritro.CCAvenuePayment.CCAvenueWebViewActivity;
import com.lanritro.LoginActivity;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.model.CCAvenueCredentialsModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.RSAResponseModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;

public class PendingPaymentActivity extends AbstractFragmentActivity {
    private Activity activity;
    private TextView txtTripIdValue;
    private TextView txtPickupValue;
    private TextView txtAmountToPayValue;
    private TextView txtDestinationValue;
    private Button btnPayNow;
    private Bundle bundle;
    private PendingPaymentDetailsModel pendingPaymentDetailsModel;
    /**
     * Null until getIntentData parses the extra; while it is null, Pay Now shows the missing
     * credentials message.
     */
    private CCAvenueCredentialsModel ccAvenueCredentialsModel;
    /**
     * Raw pending payment response, forwarded unchanged to the payment screen.
     */
    private String pendingPaymentResponseDetails;
    /**
     * The tour the RSA key is requested for. When it is empty, Pay Now does nothing even if the
     * credentials are complete.
     */
    private String tourId;
    private SimpleDraweeView imgDriver;
    private TextView txtPickupTime;
    private double finalAmountCollected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_payments);
        // Assigned before initUI because initUI reads resources through this field.
        activity = this;
        initUI();
        setStatusBar();
        setListeners();
        // Runs last because setData writes into the views that initUI found. The listeners
        // registered earlier read the parsed values only when clicked.
        getIntentData();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtTripIdValue = (TextView)findViewById(R.id.txt_trip_id_title);
        txtPickupValue = (TextView)findViewById(R.id.txt_pickup_value);
        txtAmountToPayValue = (TextView)findViewById(R.id.txt_amount_to_pay_value);
        txtDestinationValue = (TextView)findViewById(R.id.txt_destination_value);
        btnPayNow = (Button)findViewById(R.id.btn_pay_now);
        imgDriver = (SimpleDraweeView) findViewById(R.id.img_driver);
        txtPickupTime = (TextView)findViewById(R.id.txt_pickup_time);

        btnPayNow.setTypeface(typefaceRegularRound, Typeface.BOLD);

        if (txtHeader != null) {
            txtHeader.setText(activity.getResources().getString(R.string.pending_payment));
        }
        if (txtNotificationCount != null) {
            txtNotificationCount.setVisibility(View.GONE);
        }
    }

    private void setListeners(){
        btnPayNow.setOnClickListener(new PayNowClickListener());
        ibtnLeft.setOnClickListener(new onBackClickListener());
    }

    private void setData(){
        tourId = pendingPaymentDetailsModel.getTourId();
        finalAmountCollected = pendingPaymentDetailsModel.getFinalAmountCollected();
        // Without a user tour id the trip id line is hidden rather than left blank.
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getUserTourId()))
        {txtTripIdValue.setText(String.format(activity.getResources().getString(R.string.trip_id_msg_format), pendingPaymentDetailsModel.getUserTourId()));
        }else{
            txtTripIdValue.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getSourceAddress())){
            txtPickupValue.setText(pendingPaymentDetailsModel.getSourceAddress());
        }
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getDestinationAddress())){
            txtDestinationValue.setText(pendingPaymentDetailsModel.getDestinationAddress());
        }

        // Shown as the trimmed currency symbol from the stored app settings, a space, then the
        // amount formatted by CommonUtils.
        txtAmountToPayValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()+" "+CommonUtils.formatFigureToTwoPlaces(pendingPaymentDetailsModel.getFinalAmountCollected()));
        // A time of 0 or less is treated as unknown and the field keeps its layout text. The
        // pattern puts the time on a second line after the date.
        if (pendingPaymentDetailsModel.getDateTime() > 0){
            txtPickupTime.setText(DateUtils.getInstance().getDateFromLong(pendingPaymentDetailsModel.getDateTime(), "MM/dd/yyyy, \nhh:mm aa"));
        }
        loadDriverImage(pendingPaymentDetailsModel.getdPhotoUrl());
    }

    private void goToPayment(String result){
        Bundle bundle = new Bundle();
        // The whole RSA reply is passed, not just the key.
        bundle.putString("rsa_response", result);
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
        goToActivity(activity, CCAvenueWebViewActivity.class, bundle);
    }

    private class PayNowClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            // The access code, merchant id, live URL and test URL must all be non-empty before any
            // network call is made.
            if (ccAvenueCredentialsModel != null && !TextUtils.isEmpty(ccAvenueCredentialsModel.getAccessCode()) && !TextUtils.isEmpty(ccAvenueCredentialsModel.getMerchantId()) && !TextUtils.isEmpty(ccAvenueCredentialsModel.getLiveURL()) && !TextUtils.isEmpty(ccAvenueCredentialsModel.getTestURL())){
                if (!TextUtils.isEmpty(tourId)) {
                    callGetRSAKeyApiTask();
                }
            }else{
                displayToastMessage(activity.getString(R.string.missing_ccavenue_credentials));
            }

        }
    }

    /**
     * When the string is empty or does not parse, setData is skipped. The details and credentials
     * then stay null and the views keep their layout content.
     */
    private void getIntentData(){
        bundle = getIntent().getExtras();
        pendingPaymentResponseDetails = bundle.getString("PENDING_PAYMENT_RESPONSE_DETAILS");
        if (!TextUtils.isEmpty(pendingPaymentResponseDetails)){
            PendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getPendingPaymentResponseModel(pendingPaymentResponseDetails);
            if (pendingPaymentResponseModel != null){
                pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
                ccAvenueCredentialsModel = pendingPaymentResponseModel.getCcAvenueDetails();
                setData();
            }
        }
    }

    /**
     * Does not call super, so back never finishes the activity and asks to sign out instead.
     */
    @Override
    public void onBackPressed() {
        signout();
    }

    private void loadDriverImage(final String url) {
        // The driver photo path is relative and is appended to the server base address and project
        // name.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + url;
        // A null or empty path shows the bundled default driver picture instead of loading from
        // the network.
        if (!TextUtils.isEmpty(url)) {
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));
        } else {
            imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
    }

    /**
     * Requests the CCAvenue RSA key for tourId with a progress bar; the reply goes to
     * GetRSAKeyApiCallResult.
     */
    public void callGetRSAKeyApiTask(){
        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getCCAVENUERSAKey(activity, new GetRSAKeyApiCallResult(), tourId);
        pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }

    private class GetRSAKeyApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // The checks run in order. An HTML page in the reply or in the key shows a generic
            // error. A key containing "ERROR" is shown to the user as is, and an empty key asks to
            // retry later. Only a remaining non-empty key continues to payment. A reply that does
            // not parse shows nothing. This match is case-sensitive.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                RSAResponseModel rSAResponseModel = responseParser.getRSAResponseModel(result);
                if (rSAResponseModel != null) {
                    if (rSAResponseModel.getRsaKey() != null && rSAResponseModel.getRsaKey().contains("<!DOCTYPE html><html><head>")) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));

                    } else if (rSAResponseModel.getRsaKey() != null && rSAResponseModel.getRsaKey().contains("ERROR")) {
                        displayToastMessage(rSAResponseModel.getRsaKey());
                    } else if (TextUtils.isEmpty(rSAResponseModel.getRsaKey())) {
                        displayToastMessage(activity.getResources().getString(R.string.try_after_sometime));
                    } else {
                        goToPayment(result);
                    }
                }
            }
        }
    }

    /**
     * The dialog gets the tag "SIGN_OUT", the same name DialogDelegate tests for, so the two must
     * change together.
     */
    private void signout() {
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(
                activity,
                activity.getResources().getString(
                        R.string.no),
                activity.getResources().getString(
                        R.string.yes),
                activity.getResources().getString(
                        R.string.signout_msg), "SIGN_OUT",
                new DialogDelegate());
        commonMessageDialog.show();
    }
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String name) {
            // Any other name is ignored, and no logout request is made.
            if (name.equalsIgnoreCase("SIGN_OUT")) {
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                        .getLogoutApiTask(activity,
                                new LogOutApiCallResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }


    public class LogOutApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // Logged before the reply is checked, so it appears even when logout fails.
            Logger.debug("Logout Successful");
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // Local data is cleared only after a reply that parses as a MessageModel. Otherwise
            // stored data is kept and the user stays on this screen.
            if (messageModel != null) {
                appPreferenceManager.clearAllData();
                clearActivityStack();
                switchToActivity(activity, LoginActivity.class, null);
            }
        }
    }

    /**
     * Wired to the header's left button, which therefore asks to sign out just as the back key
     * does.
     */
    public class onBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            signout();
        }
    }


}
