/*
 * Collects a payment card's number, CVV and expiry month and year, checks them, and turns them
 * into a Stripe token using a publishable key passed in the launching intent. Validation in
 * validateForm stores the accepted number, CVV, month and year in fields, and the token callback
 * stores the token id; later steps read these shared fields. When the "ISCARD" extra is false, the
 * token is sent to the backend add-card API and the masked number is returned once the response
 * parses. When it is true, the card data goes straight back to the caller, as JSON in wallet mode
 * and as separate extras otherwise. The click handler must run validation before createToken,
 * because the callbacks rely on the stored fields.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.adapter.CountryCodeAdapterAlternate;
import com.lanritro.model.AddCardAuthoResponseModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.NetworkUtils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;

public class AddStripeCardActivity extends AbstractFragmentActivity {
    private Activity activity;
    private ProgressDialog progressDialog;
    private Button btnSave;
    /**
     * Read from the "saveCard" intent extra when present; otherwise it stays false.
     */
    private boolean saveCard = false;
    /**
     * In wallet mode the token callback returns a JSON card description instead of separate
     * extras, and the save button reads "done".
     */
    private boolean isWallet = false;
    private Typeface typeFaceVarelaRound;
    private ApiCallAsyncTask AddCardApiCallAsyncTask;
    /**
     * Filled by validateForm only once each check passes, and read afterwards by the API call and
     * result methods.
     */
    private String cardNumber, month, year, cvv;
    private EditText etCardNumber, etCVV;
    private Spinner spnMonth, spnYear;
    private final int MIN_CARD_NUMBER_LENGTH = 13;
    private final int MIN_YEAR_LENGTH = 2;
    private final int MIN_CVV_LENGTH = 3;
    /**
     * Taken from the "ISCARD" extra: true returns the card to the caller directly, false registers
     * it through the add-card API first.
     */
    private boolean isAddOrChangeCard;
    private final String YEAR_PREFIX = "20";
    private CardDetailsModel cardDetailsModel;
    private AppPreferenceManager appPreferenceManager;
    private ResponseParser responseParser;
    private EditText etAddress, etCity, etZipCode;
    private Spinner spnState;
    /**
     * Empty until the Stripe token callback succeeds; it is then sent to the API or returned in
     * the result.
     */
    private String stripeToken = "";
    public String stripePublishableKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_stripe_card);
        activity = this;
        // An absent "ISCARD" key reads as false, which selects the API path.
        isAddOrChangeCard = getIntent().getExtras().getBoolean("ISCARD");

        // The views must be looked up before getBundleData and setTypeface run, because both write
        // to btnSave and etCardNumber.
        initUi();
        setStatusBar();
        setListener();
        setTypeface();
        getBundleData();
        // The preference manager and parser are only used later in callbacks, so creating them
        // after the views is enough.
        appPreferenceManager = new AppPreferenceManager(activity);
        responseParser = new ResponseParser(activity);
        setMonthToSpinner();
        setYearToSpinner();
    }

    private void getBundleData() {
        if (getIntent().hasExtra("STRIPE_PUBLISHABLE_KEY"))
            stripePublishableKey = getIntent().getStringExtra("STRIPE_PUBLISHABLE_KEY");

        // A non-empty card number extra is shown as the field hint and switches the button to
        // "update"; an empty one keeps the "add" label.
        if (getIntent().hasExtra("cardNumber")) {

            if (!TextUtils.isEmpty(getIntent().getStringExtra("cardNumber"))) {
                etCardNumber.setHint(getIntent().getStringExtra("cardNumber"));
                btnSave.setText(activity.getResources().getString(R.string.update_card));
            } else {
                btnSave.setText(activity.getResources().getString(R.string.add_card));
            }
        }
        // Runs after the card number check, so in wallet mode the "done" label replaces either
        // label set above.
        if (getIntent().hasExtra("isWallet")) {
            isWallet = getIntent().getExtras().getBoolean("isWallet");
            if (isWallet) {
                btnSave.setText(getString(R.string.done));
            }
        }
        if (getIntent().hasExtra("saveCard")) {
            saveCard = getIntent().getBooleanExtra("saveCard", false);
        }
    }


    private void initUi() {
        super.initUI();
        txtHeader.setText(R.string.add_card_details);
        txtNotificationCount.setVisibility(View.GONE);
        etCardNumber = (EditText) findViewById(R.id.et_card_no);
        etCVV = (EditText) findViewById(R.id.et_cvv);
        spnMonth = (Spinner) findViewById(R.id.spn_month);
        spnYear = (Spinner) findViewById(R.id.spn_card_year);
        btnSave = (Button) findViewById(R.id.btn_save);
        etAddress = (EditText) findViewById(R.id.et_address);
        etCity = (EditText) findViewById(R.id.et_city);
        etZipCode = (EditText) findViewById(R.id.et_zip_code);
        spnState = (Spinner) findViewById(R.id.spn_state);

        // The typeface is loaded here and applied by setTypeface, which must run after this
        // method.
        typeFaceVarelaRound = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "VarelaRound-Regular.ttf");
    }

    private void setListener() {
        btnSave.setOnClickListener(new SaveOnClickListener());
    }

    private void setTypeface() {
        btnSave.setTypeface(typeFaceVarelaRound);
    }


    /**
     * Uses a fresh local model rather than the cardDetailsModel field; the number, month, year and
     * CVV come from validateForm and the token comes from the Stripe callback. The response is
     * handled by AddCardDetailsApiResult.
     */
    private void callAddCardDetailsApi() {
        CardDetailsModel cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setValidTillMonth(month);
        cardDetailsModel.setValidTillYear(year);
        cardDetailsModel.setCvv(cvv);
        cardDetailsModel.setToken(stripeToken);

        ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest.addCardDetailsApiTask(cardDetailsModel, activity, new AddCardDetailsApiResult());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }


    private void createToken(Card card) {
        // The dialog is shown before anything else, so each exit below dismisses it: the null-key
        // return, onSuccess and onError.
        showProgressDialog(activity.getResources().getString(R.string.registering_card));
        Stripe stripe = null;
        try {
            // The Stripe constructor throws AuthenticationException for a key it rejects; the
            // catch leaves stripe null, which the next check turns into an early return.
            stripe = new Stripe(stripePublishableKey);
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
        if (stripe == null) {
            // Invalid or missing publishable key: no token can be created
            dismissProgressDialog();
            return;
        }
        stripe.createToken(
                card,
                new TokenCallback() {
                    public void onSuccess(Token token) {
                        dismissProgressDialog();
                        Logger.debug("Token received");
                        Log.d("Stripe", "Stripe token received");

                        stripeToken = token.getId();
                        appPreferenceManager.setIsCardAvailable(true);

                        // ISCARD false goes to the backend API; ISCARD true returns data to the
                        // caller, but only when validateForm has already stored a card number.
                        if (!isAddOrChangeCard) {
                            Logger.debug("in api calll");
                            callAddCardDetailsApi();
                        } else if (cardNumber != null) {
                            if (stripeToken != null) {
                                cardDetailsModel = new CardDetailsModel();
                                cardDetailsModel.setCardNumber(getFormattedCardNo(cardNumber));
                                cardDetailsModel.setToken(stripeToken);
                                // The card brand comes from the card attached to the returned
                                // token, not from the typed number.
                                cardDetailsModel.setCardType(token.getCard().getType());

                                Gson gson = new Gson();
                                String cardDetailsJson = gson.toJson(cardDetailsModel, CardDetailsModel.class);

                                // Wallet callers get JSON holding the masked number, token and
                                // brand; other callers get the masked number with month, year, CVV
                                // and token as separate extras.
                                if (isWallet) {
                                    setResultData(cardDetailsJson);
                                } else {
                                    setResultDataAddCard(getFormattedCardNo(cardNumber));
                                }
                            }
                        }
                    }

                    // A failed token request closes the dialog and shows Stripe's message; the
                    // activity stays open for another try.
                    public void onError(Exception error) {
                        dismissProgressDialog();
                        Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public String getFormattedCardNo(String cardNumber) {
        if (cardNumber.length() == 4) {
            cardNumber = "xxxxxxxxxxxxxx" + cardNumber;
        } else if (cardNumber != null && cardNumber.length() > 4) {
            // Mask all but the last four digits
            String completeCardNo = new String(new char[cardNumber.length() - 4]).replace("\0", "x");
            String lastFour = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
            cardNumber = completeCardNo;
            cardNumber = cardNumber + lastFour;

        }
        return cardNumber;

    }

    /**
     * Checks run in order: card number present and at least 13 characters, CVV present and at
     * least 3, then the expiry not before the current month. The first failure stops the rest.
     * cardNumber and cvv are stored as each passes, so they can be set even when false is
     * returned.
     */
    private boolean validateForm() {
        boolean valid = false;

        String cardNum = etCardNumber.getText().toString().trim();

        if (isEmpty(cardNum)) {
            etCardNumber.setError(activity.getResources().getString(R.string.msg_card_number));
            Toast.makeText(activity, getString(R.string.msg_card_number), Toast.LENGTH_SHORT).show();

        } else if (cardNum.length() < MIN_CARD_NUMBER_LENGTH) {
            etCardNumber.setError(activity.getResources().getString(R.string.msg_card_number));
            Toast.makeText(activity, getString(R.string.msg_card_number), Toast.LENGTH_SHORT).show();

        } else {
            cardNumber = cardNum;

            String localCvv = etCVV.getText().toString().trim();
            // CVV failures only mark the field with an error; unlike the card number checks, no
            // toast is shown.
            if (isEmpty(localCvv)) {
                etCVV.setError(activity.getResources().getString(R.string.msg_card_secret));
            } else if (localCvv.length() < MIN_CVV_LENGTH) {
                etCVV.setError(activity.getResources().getString(R.string.msg_card_secret));
            } else {
                cvv = localCvv;
                String expDateMonthStr = spnMonth.getSelectedItem().toString();
                int expDateMonth = -1;
                try {
                    // An unparsable spinner value leaves -1, so year can be stored as "-1".
                    expDateMonth = Integer.parseInt(expDateMonthStr);
                } catch (Exception e) {
                }

                String expDateYearStr = spnYear.getSelectedItem().toString();
                int expDateYear = -1;
                try {
                    expDateYear = Integer.parseInt(expDateYearStr);
                } catch (Exception e) {
                }

                year = expDateYear + "";

                Calendar calendar = Calendar.getInstance();
                int currentYearInt = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so one is added to compare against the parsed
                // 1-to-12 spinner value. In March, picking 2 with the current year is rejected.
                int currentMonthInt = calendar.get(Calendar.MONTH) + 1;

                // The month check applies only when the selected year parses to the same
                // four-digit number as Calendar.YEAR; later years always pass.
                if (expDateYear == currentYearInt && expDateMonth < currentMonthInt) {
                    Toast.makeText(activity, getString(R.string.valid_month), Toast.LENGTH_SHORT).show();
                } else {
                    // month stores the spinner text as shown, not the parsed number.
                    month = spnMonth.getSelectedItem().toString() + "";
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Null and zero-length strings count as empty; whitespace is handled by the callers' trim.
     */
    private boolean isEmpty(String str) {
        return str == null || str.length() < 1;
    }

    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled by back or by touching outside, so the user waits for the
        // token callback.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Guards against the field never having been set because no dialog was shown yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void setMonthToSpinner() {
        String[] monthArray = activity.getResources().getStringArray(R.array.array_months);
        CountryCodeAdapterAlternate monthAdapter = new CountryCodeAdapterAlternate(activity, monthArray);
        spnMonth.setAdapter(monthAdapter);

        Calendar now = Calendar.getInstance();
        int currentMonth = now.get(Calendar.MONTH);
        // The zero-based Calendar.MONTH is used directly as the index, so the current month is
        // selected when the array lists months in calendar order.
        spnMonth.setSelection(currentMonth);
    }

    private void setYearToSpinner() {
        String[] yearArray = DateUtils.getValidityYearsForCard();
        CountryCodeAdapterAlternate monthAdapter = new CountryCodeAdapterAlternate(activity, yearArray);
        spnYear.setAdapter(monthAdapter);
        // The first entry of the year list is preselected.
        spnYear.setSelection(0);
    }


    private void setResultData(String cardDetailsJson) {
        Intent intent = new Intent();
        intent.putExtra("cardDetailsJson", cardDetailsJson);
        setResult(RESULT_OK, intent);
        // onBackPressed finishes the activity after RESULT_OK and the JSON extra are set.
        onBackPressed();
    }

    private class SaveOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a network the click only shows a toast; nothing is validated or tokenized.
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }

            // The keyboard is hidden before the toasts and dialog appear.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            Card mCard;
            if (isAddOrChangeCard) {
                // Exceptions in this branch are caught and discarded, so a failure here leaves the
                // screen unchanged without a message.
                try {
                    if (validateForm()) {
                        mCard = getCardDetails();
                        // Stripe's own check of number, expiry and CVC runs after the local form
                        // checks, and only a passing card is tokenized.
                        if (mCard.validateCard()) {
                            createToken(mCard);

                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.invalid_card_details), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                }
            } else {
                if (NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                    if (validateForm()) {
                        mCard = getCardDetails();
                        if (mCard.validateCard()) {
                            createToken(mCard);

                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.invalid_card_details), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads the fields again instead of using the values stored by validateForm; an unparsable
     * month or year becomes -1.
     */
    private Card getCardDetails() {
        String cardNumber = etCardNumber.getText().toString().trim();
        String cvc = etCVV.getText().toString().trim();

        String expDateMonthStr = spnMonth.getSelectedItem().toString();
        int expDateMonth = -1;
        try {
            expDateMonth = Integer.parseInt(expDateMonthStr);
        } catch (Exception e) {
        }

        String expDateYearStr = spnYear.getSelectedItem().toString();
        int expDateYear = -1;
        try {
            expDateYear = Integer.parseInt(expDateYearStr);
        } catch (Exception e) {
        }

        // Stripe's Card is built from number, expiry month, expiry year and CVC in that order.
        Card card = new Card(cardNumber, expDateMonth, expDateYear, cvc);

        return card;
    }


    /**
     * The card number passed in is already masked; month, year, CVV and token come from the shared
     * fields.
     */
    private void setResultDataAddCard(String cardNumber) {
        Intent intent = new Intent();
        intent.putExtra("CARD_NUMBER", cardNumber);
        intent.putExtra("MONTH", month);
        intent.putExtra("YEAR", year);
        intent.putExtra("CVV", cvv);
        intent.putExtra("TOKEN", stripeToken);

        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Only the masked number is returned; used after the add-card API response has parsed.
     */
    private void setResultDataChangeCard(String cardNumber) {
        Intent intent = new Intent();
        intent.putExtra("CARD_NUMBER", cardNumber);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("Response: " + result);

            // A null parse result leaves the activity open with no result set; any non-null model
            // counts as success.
            AddCardAuthoResponseModel addCardResponseModel = responseParser.getAddCardAuthoResponseModel(result);
            if (addCardResponseModel != null) {
                setResultDataChangeCard(getFormattedCardNo(cardNumber));
            }
        }
    }
}
