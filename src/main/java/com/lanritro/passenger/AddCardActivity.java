/*
 * Collects payment card and billing details on a form, checks them locally, and sends them to the
 * server in an asynchronous request. onCreate builds the UI and fills the month, year and state
 * spinners. The save button checks connectivity and then runs validateForm, which copies the
 * accepted card number, CVV, month and year into fields. callAddCardDetailsApi then builds the
 * request from those fields plus the billing inputs. When the response parses to a model, the
 * masked card number is stored in preferences and returned to the calling screen as the activity
 * result.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.adapter.CountryCodeAdapterAlternate;
import com.lanritro.adapter.StatesAdapter;
import com.lanritro.model.AddCardAuthoResponseModel;
import com.lanritro.model.AddCardResponseModel;
import com.lanritro.model.CardDetailsRequestModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.NetworkUtils;

import java.util.Calendar;

public class AddCardActivity extends AbstractFragmentActivity {
	private Activity activity;
	private ResponseParser responseParser;
	private ProgressDialog progressDialog;
	private EditText etCardNumber, etCVV, etAddress, etCity, etZipCode;
	private Spinner spnMonth, spnYear, spnState;
	private Button btnSave;
	private AppPreferenceManager appPreferenceManager;
	private boolean saveCard = false;
	private ApiCallAsyncTask AddCardApiCallAsyncTask;

	private boolean isWallet = false;
	private Typeface typeFaceVarelaRound;

	/**
	 * The card number must have at least 13 characters after trimming. Only the length is checked
	 * here, not the characters.
	 */
	private final int MIN_CARD_NUMBER_LENGTH = 13;
	private final int MIN_YEAR_LENGTH = 2;
	private final int MIN_CVV_LENGTH = 3;
	private final String YEAR_PREFIX = "20";
	private final String CLIENT_KEY = "YOUR_CLIENT_KEY";
	private final String API_LOGIN_ID = "YOUR_API_LOGIN_ID";
	/**
	 * These fields are written only by validateForm after each value passes its check. Both the
	 * request builder and the response handler read them, so they hold the last accepted values.
	 */
	private String cardNumber, cvv, month, year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_card);
		// This must be set before initUi, because initUi loads the typeface through
		// activity.getApplicationContext().
		activity = this;
		initUi();
		appPreferenceManager = new AppPreferenceManager(activity);
		responseParser = new ResponseParser(activity);
		// The spinner setup runs after initUi because it uses the spinner references that initUi
		// looks up.
		setMonthToSpinner();
		setYearToSpinner();
		setStatesToSpinner();
	}

	private void initUi() {
		super.initUI();
		txtHeader.setText(R.string.add_card_details);
		txtNotificationCount.setVisibility(View.GONE);
		etCardNumber = (EditText) findViewById(R.id.et_card_no);
		etCVV = (EditText) findViewById(R.id.et_cvv);
		spnMonth = (Spinner) findViewById(R.id.spn_month);
		spnYear = (Spinner) findViewById(R.id.spn_year);
		btnSave = (Button) findViewById(R.id.btn_save);
		etAddress = (EditText) findViewById(R.id.et_address);
		etCity = (EditText) findViewById(R.id.et_city);
		etZipCode = (EditText) findViewById(R.id.et_zip_code);
		spnState = (Spinner) findViewById(R.id.spn_state);
		typeFaceVarelaRound = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "VarelaRound-Regular.ttf");
		// The passed card number only becomes the hint of the empty field. The user still has to
		// type the full number.
		if (getIntent().hasExtra("cardNumber")) {
			etCardNumber.setHint(getIntent().getStringExtra("cardNumber"));
		}
		if (getIntent().hasExtra("isWallet")) {
			isWallet = getIntent().getExtras().getBoolean("isWallet");
			// In wallet mode the save button is labelled "done" instead. The rest of the save flow
			// is unchanged.
			if (isWallet) {
				btnSave.setText(getString(R.string.done));
			}
		}
		if (getIntent().hasExtra("saveCard")) {
			saveCard = getIntent().getBooleanExtra("saveCard", false);
		}
		setListener();
		setTypeface();
	}

	private void setListener() {
		btnSave.setOnClickListener(new SaveOnClickListener());
	}

	private void setTypeface() {
		btnSave.setTypeface(typeFaceVarelaRound);
	}

	private class CancelOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	private class SaveOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without a network the form is not validated at all, and only a toast is shown.
			if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
				Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			} else {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before validation so that field errors and toasts are not
				// covered by it.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				try {
					if (validateForm()) {
						callAddCardDetailsApi();
					}

				} catch (Exception e) {
				}
			}
		}
	}

	public String getFormattedCardNo(String cardNo) {
		// Only the last four characters are kept. For example, "4111111111111111" becomes "xxxx
		// xxxx xxxx 1111". A null value, or one shorter than four characters, is returned
		// unchanged.
		if (cardNo != null && cardNo.length() >= 4) {
			cardNo = "xxxx xxxx xxxx " + cardNo.substring(cardNo.length() - 4, cardNo.length());
		}
		return cardNo;
	}

	/**
	 * The checks run in form order and return on the first failure, so only one error is shown at
	 * a time. A field error is set on an EditText, while a toast is used for spinner problems.
	 */
	private boolean validateForm() {
		boolean success = true;
		String cardNo = etCardNumber.getText().toString().trim();
		String cvvString = etCVV.getText().toString().trim();

		if (isEmpty(cardNo)) {
			success = false;
			etCardNumber.setError(activity.getResources().getString(R.string.msg_card_number));
			return success;
		} else if (cardNo.length() < MIN_CARD_NUMBER_LENGTH) {
			success = false;
			etCardNumber.setError(activity.getResources().getString(R.string.msg_card_number));
			return success;
		}
		this.cardNumber = cardNo;
		if (isEmpty(cvvString)) {
			success = false;
			etCVV.setError(activity.getResources().getString(R.string.msg_card_secret));
			return success;
		} else if (cvvString.length() < MIN_CVV_LENGTH) {
			success = false;
			etCVV.setError(activity.getResources().getString(R.string.msg_card_secret));
			return success;
		}
		this.cvv = cvvString;
		int monInt = -1;
		String monthString = spnMonth.getSelectedItem().toString();
		try {
			// If the month text does not parse, monInt stays -1. In the current year that value
			// always fails the expiry check below.
			monInt = Integer.parseInt(monthString);
		} catch (Exception e) {

		}
		// The month is stored exactly as the spinner shows it, while the year is stored as the
		// parsed integer. A year that fails to parse is stored as "-1".
		this.month = spnMonth.getSelectedItem().toString();
		int yearInt = -1;
		String yearString = spnYear.getSelectedItem().toString();
		try {
			yearInt = Integer.parseInt(yearString);
		} catch (Exception e) {

		}
		this.year = "" + yearInt;
		Calendar now = Calendar.getInstance();
		int currentYear = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to compare with the months shown. For
		// example, in March currentMonth is 3, and a card expiring "02" of this year is rejected.
		int currentMonth = now.get(Calendar.MONTH) + 1;
		String city = etCity.getText().toString().trim();
		String state = "";
		String zipCode = "";
		// Checking for month
		if (yearInt == currentYear) {
			if (monInt < currentMonth) {// validating month
				success = false;
				Toast.makeText(activity, getString(R.string.valid_month), Toast.LENGTH_SHORT).show();
				return success;
			}
		}

		if (isEmpty(city)) {
			success = false;
			etCity.setError(activity.getResources().getString(R.string.enter_city));
			return success;
		}

		state = spnState.getSelectedItem().toString();
		// The first spinner entry is the "select state" placeholder. Choosing it counts as no
		// state.
		if (isEmpty(state) || state.equalsIgnoreCase(getString(R.string.select_state))) {
			success = false;
			Toast.makeText(activity, getString(R.string.select_state), Toast.LENGTH_SHORT).show();
			return success;
		}

		zipCode = etZipCode.getText().toString().trim();
		if (isEmpty(zipCode)) {
			success = false;
			etZipCode.setError(activity.getResources().getString(R.string.enter_zip_code));
			return success;
		}
		// The zip code must have at least five characters after trimming. No check on digits is
		// made.
		if (etZipCode.getText().toString().trim().length() < 5) {
			success = false;
			etZipCode.setError(activity.getResources().getString(R.string.enter_valid_zip_code));
			return success;
		}

		return success;
	}

	private boolean isEmpty(String string) {
		// Whitespace is not treated as empty here. The callers trim their input before calling
		// this.
		if (string == null || string.length() < 1) {
			return true;
		}
		return false;
	}

	private void showProgressDialog(String message) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void setMonthToSpinner() {
		String[] months = activity.getResources().getStringArray(R.array.array_months);
		CountryCodeAdapterAlternate countryCodeAdapter = new CountryCodeAdapterAlternate(activity, months);
		spnMonth.setAdapter(countryCodeAdapter);
		// setSelection takes the zero-based Calendar.MONTH, so 0 means January. This matches the
		// current month when the array lists the months in order from position zero.
		final int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
		spnMonth.setSelection(currentMonth);
	}

	private void setYearToSpinner() {
		String[] years = DateUtils.getValidityYearsForCard();
		CountryCodeAdapterAlternate countryCodeAdapter = new CountryCodeAdapterAlternate(activity, years);
		spnYear.setAdapter(countryCodeAdapter);
	}

	private void setStatesToSpinner() {
		String[] states = activity.getResources().getStringArray(R.array.array_us_states);
		StatesAdapter statesAdapter = new StatesAdapter(activity, states);
		spnState.setAdapter(statesAdapter);
		// Position zero is the placeholder entry that validateForm rejects, so the user has to
		// pick a state explicitly.
		spnState.setSelection(0);
	}

	private class AddCardApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String output) {
			Gson gson = new Gson();
			if (output != null) {
				AddCardResponseModel messageModel = gson.fromJson(output, AddCardResponseModel.class);
				if (messageModel == null) {
					Logger.debug("Message Model = null");
				}

				else {
					// This handler stores the full card number, not the masked form used by
					// AddCardDetailsApiResult.
					appPreferenceManager.setCreditCardNo(cardNumber);
					appPreferenceManager.setIsCardAvailable(true);
					setResultData(cardNumber);
				}

			}
		}
	}

	private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String output) {
			Logger.debug("Response: " + output);
			// A null model leaves the screen open with no message. A non-null model makes the
			// screen store the masked number and close.
			AddCardAuthoResponseModel addCardResponseModel = responseParser.getAddCardAuthoResponseModel(output);
			if (addCardResponseModel != null) {
				appPreferenceManager.setCreditCardNo(getFormattedCardNo(cardNumber));
				appPreferenceManager.setIsCardAvailable(true);
				setResultData(getFormattedCardNo(cardNumber));
			}
		}
	}

	/**
	 * The result carries the number under "CARD_NUMBER" with RESULT_OK. onBackPressed then closes
	 * the screen, so the caller receives the result in onActivityResult.
	 */
	private void setResultData(String cardNumber) {
		Intent intent = new Intent();
		intent.putExtra("CARD_NUMBER", cardNumber);
		setResult(Activity.RESULT_OK, intent);
		onBackPressed();
	}

	// Builds the card details request from the validated form values
	private void callAddCardDetailsApi() {
		CardDetailsRequestModel cardDetailsRequestModel = new CardDetailsRequestModel();
		// The card fields come from validateForm, so this method must only run after validateForm
		// returns true. Otherwise it sends stale or null values.
		cardDetailsRequestModel.setCardNumber(cardNumber);
		cardDetailsRequestModel.setValidTillMonth(month);
		cardDetailsRequestModel.setValidTillYear(year);
		cardDetailsRequestModel.setCvv(cvv);
		// The address is never validated and may be empty. City and zip code are sent without
		// trimming, even though their checks used trimmed text.
		cardDetailsRequestModel.setAddress(etAddress.getText().toString());
		cardDetailsRequestModel.setCity(etCity.getText().toString());
		cardDetailsRequestModel.setState(spnState.getSelectedItem().toString());
		cardDetailsRequestModel.setZip(etZipCode.getText().toString());
		ApiCallAsyncTask addCardDetailsApiCallAsyncTask = AsyncTaskForRequest.addCardDetailsApiTask(cardDetailsRequestModel, activity, new AddCardDetailsApiResult());
		// The task receives itself as its execute argument. Its output goes to
		// AddCardDetailsApiResult on completion.
		addCardDetailsApiCallAsyncTask.execute(addCardDetailsApiCallAsyncTask);
	}
}
