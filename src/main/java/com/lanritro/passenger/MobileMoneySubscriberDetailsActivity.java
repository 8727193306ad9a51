/*
 * Collects mobile money subscriber details for a pending payment, sends an authorize request and,
 * when the reply parses, opens TigoPaymentGatewayActivity. onCreate reads the pending payment
 * response string from the intent and parses it. From the parsed model it pre-fills the name and
 * email fields and keeps the sub gateway id and tour id. Pressing the confirm button runs
 * inputFieldValidated, which also copies the trimmed field texts into member fields;
 * getMobileMoneyAuthorizeRequestModel then reads those copies, so the request is correct only
 * after a successful validation. The authorize call runs asynchronously, and
 * MobileMoneyAuthorizeApiCallResult forwards both the original pending payment string and the
 * authorize reply to the next screen.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanritro.model.MobileMoneyAuthorizeRequestModel;
import com.lanritro.model.MobileMoneyAuthorizeResponseModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.ValidationRule;

public class MobileMoneySubscriberDetailsActivity extends AbstractFragmentActivity{

    private Activity activity;
    /**
     * Raw pending payment response from the intent, kept unparsed so goToTigoPaymentGateway can
     * pass it on unchanged.
     */
    private String pendingPaymentResponseDetails;
    private MobileMoneyPendingPaymentResponseModel mobileMoneyPendingPaymentResponseModel;
    private EditText etSubscriberId;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmailId;
    private Button btnConfirmAndPay;
    private EditText etAmount;
    /**
     * Trimmed copies of the input fields. inputFieldValidated writes them and the request model is
     * built from them, and they are null until the first confirm press.
     */
    private String firstName;
    private String lastName;
    private String emailId;
    private String subscriberId;
    private String amount;
    /**
     * Taken from the first sub payment gateway entry in setData. It stays 0, and tourId stays
     * null, when no pending payment model was parsed.
     */
    private int subPaymentGatewayId;
    private String tourId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_money_subscriber_details);
        initUI();
        // Must run after initUI and before setData. setData reads the model parsed here and writes
        // into the fields that initUI looked up; without a model the fields stay empty.
        getIntentData();
        if (mobileMoneyPendingPaymentResponseModel != null) {
            setData();
        }
        setStatusBar();
        setListeners();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        activity = this;
        txtNotificationCount.setVisibility(View.GONE);
        txtHeader.setText(activity.getResources().getString(R.string.subscriber_details));
        etSubscriberId = (EditText) findViewById(R.id.et_subscriber_id);
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmailId = (EditText) findViewById(R.id.et_email_id);
        etAmount = (EditText) findViewById(R.id.et_amount);
        btnConfirmAndPay = (Button) findViewById(R.id.btn_confirm_pay);
        btnConfirmAndPay.setTypeface(typefaceRegularRound, Typeface.BOLD);
    }

    /**
     * With no extras, or an empty PENDING_PAYMENT_RESPONSE_DETAILS string, the model stays null
     * and onCreate skips setData.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pendingPaymentResponseDetails = bundle.getString("PENDING_PAYMENT_RESPONSE_DETAILS");
            if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
                mobileMoneyPendingPaymentResponseModel = responseParser.getMobileMoneyPendingPaymentResponseModel(pendingPaymentResponseDetails);
                if (mobileMoneyPendingPaymentResponseModel == null) {

                }
            }
        }
    }

    /**
     * Fills only the name and email fields whose model value is non-empty, so the others keep
     * whatever they already held. The sub gateway id and tour id are stored for the authorize
     * request rather than shown.
     */
    private void setData() {
        PendingPaymentDetailsModel pendingPaymentDetailsModel = mobileMoneyPendingPaymentResponseModel.getPendingPaymentDetails();
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getpFirstName())){
            etFirstName.setText(""+pendingPaymentDetailsModel.getpFirstName());
        }
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getpLastName())){
            etLastName.setText(""+pendingPaymentDetailsModel.getpLastName());
        }
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getpEmail())){
            etEmailId.setText(""+pendingPaymentDetailsModel.getpEmail());
        }
        subPaymentGatewayId = mobileMoneyPendingPaymentResponseModel.getSubPaymentGatewayDetails().get(0).getSubPaymentGatewayId();
        tourId = pendingPaymentDetailsModel.getTourId();
    }

    private void setListeners(){
        btnConfirmAndPay.setOnClickListener(new ConfirmAndPayButtonOnClickListener());
        etSubscriberId.addTextChangedListener(new SubscriberIdTextWatcher());
    }

    /** Strips a leading "0" or "255" country prefix from the subscriber number. */
    private class SubscriberIdTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both checks run in order on the same call, so "0255712345678" first loses the 0 and
            // then the 255, leaving "712345678". A single typed "0" empties the field.
            if (etSubscriberId.getText().toString().startsWith("0")) {
                etSubscriberId.setText(etSubscriberId.getText().delete(0, 1));
            }
            if (etSubscriberId.getText().toString().startsWith("255")) {
                etSubscriberId.setText(etSubscriberId.getText().delete(0, 3));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class ConfirmAndPayButtonOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The API call is made only when every check passes; on failure inputFieldValidated
            // has already shown a toast.
            if (inputFieldValidated()){
                callAuthorizeApiTask();
            }
        }
    }

    /**
     * Returns true only when all checks pass, stopping at the first failure and showing its
     * message. The subscriber id must be at least four characters after trimming. First and last
     * names are required and must pass isValidFullName. The email is optional, but a given one
     * must pass isValidEmail and contain no space. The amount is not checked.
     */
    private boolean inputFieldValidated(){
        boolean validated = false;
        // Stored in fields rather than locals because getMobileMoneyAuthorizeRequestModel reads
        // them after this method returns.
        firstName = etFirstName.getText().toString().trim();
        lastName= etLastName.getText().toString().trim();
        emailId = etEmailId.getText().toString().trim();
        subscriberId = etSubscriberId.getText().toString().trim();
        amount = etAmount.getText().toString().trim();
        ValidationRule validationRule = new ValidationRule();
        if (TextUtils.isEmpty(subscriberId)){
            displayToastMessage(activity.getResources().getString(R.string.empty_enter_subscriber_id));
        } else if (subscriberId.length() < 4){
            displayToastMessage(activity.getResources().getString(R.string.msg_valid_subscriber_id));
        }
        else if (firstName.equalsIgnoreCase("")){
            displayToastMessage(activity.getResources().getString(R.string.msg_first_name));
        }else if (!validationRule.isValidFullName(firstName)){
            displayToastMessage(activity.getResources().getString(R.string.invalid_first_name));
        }else if (lastName.equalsIgnoreCase("")){
            displayToastMessage(activity.getResources().getString(R.string.msg_last_name));
        }else if (!validationRule.isValidFullName(lastName)){
            displayToastMessage(activity.getResources().getString(R.string.invalid_last_name));
        }else if (!TextUtils.isEmpty(emailId) && !validationRule.isValidEmail(emailId)){
            displayToastMessage(activity.getResources().getString(R.string.invalid_email));
        }else if (!TextUtils.isEmpty(emailId) && emailId.contains(" ")){
            displayToastMessage(activity.getResources().getString(R.string.invalid_email));
        }else{
            validated = true;
        }
        return validated;
    }

    /**
     * Builds the request from the values saved by the last validation and starts the authorize
     * task with a progress bar. The reply is delivered to MobileMoneyAuthorizeApiCallResult.
     */
    public void callAuthorizeApiTask(){
        MobileMoneyAuthorizeRequestModel requestModel = getMobileMoneyAuthorizeRequestModel();
        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.mobileMoneyAuthorizeApiTask(requestModel, activity, new MobileMoneyAuthorizeApiCallResult());
        pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }

    private class MobileMoneyAuthorizeApiCallResult implements ApiCallAsyncTaskDelegate{
        @Override
        public void apiCallResult(String result) {
            // A null reply, or one that does not parse to a model, ends with no message shown.
            if (result != null){
                // Lowercasing makes the match case-insensitive, so an HTML page with an upper-case
                // DOCTYPE is also treated as a server failure and is not parsed.
                if (result.toLowerCase().contains("<!doctype html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    MobileMoneyAuthorizeResponseModel mobileMoneyAuthorizeResponseModel = responseParser.getMobileMoneyAuthorizeResponseModel(result);
                    if(mobileMoneyAuthorizeResponseModel!= null){
                        // The parsed model only confirms that the reply is usable; the raw string
                        // is what gets forwarded.
                        goToTigoPaymentGateway(result);
                    }
                }
            }
        }
    }

    /**
     * Both strings are passed unchanged under fixed keys, so the next screen gets the same pending
     * payment data this one started with.
     */
    private void goToTigoPaymentGateway(String response){
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
        bundle.putString("TIGO_PAYMENT_GATEWAY_RESPONSE", response);
        goToActivity(activity, TigoPaymentGatewayActivity.class, bundle);
    }

    private MobileMoneyAuthorizeRequestModel getMobileMoneyAuthorizeRequestModel() {
        MobileMoneyAuthorizeRequestModel requestModel = new MobileMoneyAuthorizeRequestModel();
        // Country, country code, gateway id and environment are fixed here. The country code matches
        // the prefix the subscriber watcher strips, so "712345678" is sent as "255712345678".
        requestModel.setCountry(AppConstants.COUNTRY);
        requestModel.setCountryCode(AppConstants.COUNTRY_CODE);
        requestModel.setPaymentGatewayId(AppConstants.PAYMENT_GATEWAY_ID_MOBILE_MONEY);
        requestModel.setSubPaymentGatewayId(subPaymentGatewayId);
        requestModel.setEnvironment(AppConstants.ENVIRONMENT);
        requestModel.setSubscriberId(AppConstants.COUNTRY_CODE + subscriberId.trim());
        requestModel.setFirstName(firstName.trim());
        requestModel.setLastName(lastName.trim());
        requestModel.setEmailId(emailId.trim());
        requestModel.setTourId(tourId);
        // An empty amount is sent as "0". A non-empty one is sent as typed, with no numeric check.
        if (!TextUtils.isEmpty(amount)){
            requestModel.setAmount(""+amount);
        }else{
            requestModel.setAmount("0");
        }
        return requestModel;
    }

}
