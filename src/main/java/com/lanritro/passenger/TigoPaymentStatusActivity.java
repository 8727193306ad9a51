/*
 * Shows the result of a mobile money transaction for a tour and sends the user onward. onCreate
 * binds the views and listeners, reads the tour id and the pending payment JSON from the intent,
 * and starts an API task for the transaction status. TigoTransactionApiCallResult parses the reply
 * into transactionModel, and setData fills in the status, trip id, reference and amount, or shows
 * a toast and finishes when nothing usable came back. OK, the left header button and Back all go
 * through goToMainScreen. A successful transaction opens the passenger menu with completion data
 * built from the pending payment JSON; any other state fetches pending payments again and restarts
 * on the pending payment screen.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PaymentCompletedResponseModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.model.TigoPaymentTransactionModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;

/**
 * Displays tigo mobile money transaction status.
 * 
 * 
 */
public class TigoPaymentStatusActivity extends AbstractFragmentActivity {

	/** Class object. */
	private Activity activity;
	private TextView txtReferenceNumberValue;
	private TextView txtTripIdValue;
	private TextView txtCardNameValue;
	private TextView txtPaymentModeValue;
	private TextView txtAmountValue;
	private TextView txtPaymentStatus;
	private ImageView ivPaymentStatus;
	private TextView txtPaymentStatusMessage;
	private Button btnOk;
	private Bundle bundle;
	private String tourId;
	private TigoPaymentTransactionModel transactionModel;
	private String pendingPaymentResponseDetails;
	private PendingPaymentDetailsModel pendingPaymentDetailsModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tigo_payment_status);

		activity = this;
		initUI();
		setStatusBar();
		// Must follow initUI, because btnOk is only assigned there.
		setListeners();

		getIntentData();

		// Runs after getIntentData because the request needs tourId.
		callTransactionStatusApiTask();
	}

	/**
	 * Initialise ui.
	 */
	@Override
	public void initUI() {
		super.initUI();
		txtReferenceNumberValue = (TextView) findViewById(R.id.txt_reference_number_value);
		txtTripIdValue = (TextView) findViewById(R.id.txt_trip_id_value);
		txtCardNameValue = (TextView) findViewById(R.id.txt_card_name_value);
		txtPaymentModeValue = (TextView) findViewById(R.id.txt_payment_mode_value);
		txtAmountValue = (TextView) findViewById(R.id.txt_amount_value);

		txtPaymentStatus = (TextView) findViewById(R.id.txt_payment_status);
		ivPaymentStatus = (ImageView) findViewById(R.id.iv_payment_status);
		txtPaymentStatusMessage = (TextView) findViewById(R.id.txt_payment_status_message);

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setTypeface(typefaceRegularRound, Typeface.BOLD);

		if (txtHeader != null) {
			txtHeader.setText(activity.getResources().getString(R.string.payment_status));
		}
		if (txtNotificationCount != null) {
			txtNotificationCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Gets intent data.
	 */
	private void getIntentData() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			tourId = bundle.getString("tourId");
			pendingPaymentResponseDetails = getIntent().getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS");
		}
	}

	/**
	 * Call transaction status api task.
	 */
	public void callTransactionStatusApiTask() {
		// With no tour id, no request is sent and the screen keeps its layout defaults.
		if (tourId != null) {
			ApiCallAsyncTask transactionStatuApiCallAsyncTask = AsyncTaskForRequest.getMobileMoneyTransactionStatusApiTask(tourId, activity, new TigoTransactionApiCallResult());
			transactionStatuApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading_wait));
			transactionStatuApiCallAsyncTask.execute(transactionStatuApiCallAsyncTask);
		}
	}

	/**
	 * Sets data.
	 */
	private void setData() {
		// An empty status counts as a failed transaction: a toast is shown and the screen closes.
		if (!TextUtils.isEmpty(transactionModel.getTransactionStatus())) {
			txtPaymentStatus.setVisibility(View.VISIBLE);
			ivPaymentStatus.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(transactionModel.getTransactionMessage())) {
				txtPaymentStatusMessage.setText(transactionModel.getTransactionMessage());
			}

			if (!TextUtils.isEmpty(transactionModel.getUserTourId())) {
				txtTripIdValue.setText(transactionModel.getUserTourId());
			}

			// The comparison ignores case, so SUCCESS and success both count. cancel gets its own
			// label but shares the failure colour and icon with every other status.
			if (transactionModel.getTransactionStatus().equalsIgnoreCase("SUCCESS")) {
				txtPaymentStatus.setText(activity.getResources().getString(R.string.success));
				txtPaymentStatus.setTextColor(activity.getResources().getColor(R.color.success_text_color));
				ivPaymentStatus.setImageResource(R.drawable.icon_success);
			}
			else {
				if (transactionModel.getTransactionStatus().equalsIgnoreCase("cancel")) {
					txtPaymentStatus.setText(activity.getResources().getString(R.string.cancel));
				}
				else {
					txtPaymentStatus.setText(activity.getResources().getString(R.string.fail));
				}
				txtPaymentStatus.setTextColor(activity.getResources().getColor(R.color.failed_text_color));
				ivPaymentStatus.setImageResource(R.drawable.icon_fail);
			}

			// The reference id may arrive as the literal text null, for example " null " before
			// trimming. That value, like an empty one, shows a blank placeholder instead.
			if (!TextUtils.isEmpty(transactionModel.getTransactionRefId()) && !transactionModel.getTransactionRefId().trim().equalsIgnoreCase("null")) {
				txtReferenceNumberValue.setText(transactionModel.getTransactionRefId());
			}
			else {
				txtReferenceNumberValue.setText(activity.getResources().getString(R.string.blank_space));
			}

			// The currency symbol from the stored app settings is trimmed, then a single space and
			// the amount formatted to two places are appended.
			txtAmountValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " "
					+ CommonUtils.formatFigureToTwoPlaces(transactionModel.getAmount()));
		}
		else {
			showToast(activity.getResources().getString(R.string.transaction_failed));
			finish();
		}

	}

	/**
	 * Shows toast message.
	 * 
	 * @param msg
	 *            the Msg.
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets listeners.
	 */
	private void setListeners() {
		btnOk.setOnClickListener(new OKOnClickListener());
		// The header's left button uses the same routing as OK.
		ibtnLeft.setOnClickListener(new OKOnClickListener());
	}

	/**
	 * OK button onClick listener.
	 */
	public class OKOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			goToMainScreen();
		}
	}

	/**
	 * Goes to main screen.
	 */
	private void goToMainScreen() {
		// transactionModel stays null until the status call returns, so pressing OK before then
		// takes the pending payment path.
		if (activity != null && transactionModel != null && transactionModel.getTransactionStatus().equalsIgnoreCase("SUCCESS")) {
			paymentSuccessAndGoToMapScreen();
		}
		else {
			callMobileMoneyPendingPaymentApiTask();
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass back handling runs first, then the same routing as OK.
		super.onBackPressed();
		goToMainScreen();
	}

	/**
	 * Calls mobile money pending payment api task.
	 */
	public void callMobileMoneyPendingPaymentApiTask() {
		ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getMobileMoneyPendingPaymentApiTask(activity, new MobileMoneyPendingPaymentApiCallResult());
		// Unlike the status call, this task sets no custom progress message and only turns the
		// progress bar on.
		pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
		pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
	}

	/**
	 * Api call listener of mobile money pending payment
	 * 
	 */
	private class MobileMoneyPendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String json) {

			// An HTML page returned in place of JSON is treated as a server error, and only a
			// toast is shown.
			if (json.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			}
			else {

				MobileMoneyPendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getMobileMoneyPendingPaymentResponseModel(json);

				// A response without pending payment details is reported with the same toast as an
				// HTML reply.
				if (pendingPaymentResponseModel != null && pendingPaymentResponseModel.getPendingPaymentDetails() != null) {
					Intent intent = new Intent(activity, MobileMoneyPendingPaymentActivity.class);
					// The raw JSON is forwarded unparsed, under the same key that this screen
					// reads from its own intent.
					intent.putExtra("PENDING_PAYMENT_RESPONSE_DETAILS", json);
					// NEW_TASK combined with CLEAR_TASK empties the current task, so the status
					// and gateway screens are not left on the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else {
					displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
				}
			}
		}
	}

	/**
	 * Payment success and goes to map screen.
	 */
	private void paymentSuccessAndGoToMapScreen() {
		// Each call to getPaymentCompletedResponseModel parses the JSON again: once here for the
		// check and once more for serialising. When no completion data can be built, for example
		// when the pending payment JSON was absent, nothing happens.
		if (getPaymentCompletedResponseModel() != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("PAYMENT_COMPLETED", true);
			bundle.putString("PAYMENT_COMPLETED_JSON", new Gson().toJson(getPaymentCompletedResponseModel()).toString());
			switchToActivity(activity, PassengerMenuActivity.class, bundle);
		}
	}

	/**
	 * Yields payment completed response model.
	 * 
	 * @return the PaymentCompletedResponseModel
	 */
	private PaymentCompletedResponseModel getPaymentCompletedResponseModel() {
		PaymentCompletedResponseModel responseModel = null;
		// Completion data comes only from the pending payment JSON carried in the intent, not from
		// the status response. Only the tour id, the first name and the photo URL are copied.
		if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
			MobileMoneyPendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getMobileMoneyPendingPaymentResponseModel(pendingPaymentResponseDetails);
			// Also stores the details in the pendingPaymentDetailsModel field.
			pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
			if (pendingPaymentDetailsModel != null) {
				responseModel = new PaymentCompletedResponseModel();
				responseModel.setTourId(pendingPaymentDetailsModel.getTourId());
				responseModel.setDriverName(pendingPaymentDetailsModel.getFirstName());
				responseModel.setDriverPhotoUrl(pendingPaymentDetailsModel.getdPhotoUrl());
			}
		}
		return responseModel;
	}

	/**
	 * Api call listener.
	 * 
	 */
	private class TigoTransactionApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String json) {
			Gson gson = new Gson();
			// Gson returns null for empty JSON, which leads to the failure branch below.
			transactionModel = gson.fromJson(json, TigoPaymentTransactionModel.class);
			if (transactionModel != null) {
				setData();
			}
			else {
				showToast(activity.getResources().getString(R.string.transaction_failed));
				finish();
			}
		}
	}
}
