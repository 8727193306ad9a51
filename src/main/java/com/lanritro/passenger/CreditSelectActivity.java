/*
 * Lets a passenger choose one of four fixed top-up amounts (2000, 5000, 10000 or 15000), shows the
 * stored credit balance, and opens the payment screen with the chosen amount. The `amount` field
 * is the shared state: onCreate and the four radio listeners write it, and the continue listener
 * reads it to fill the payment intent. initView must run before initListener, since the listeners
 * are attached to the views it looks up. A background balance request saves the formatted balance
 * to preferences. When the payment screen returns RESULT_OK, that result is passed back to the
 * caller and this screen closes.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanritro.model.CreditApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CreditSelectActivity extends AbstractFragmentActivity {
    private View view;
    private View fragmentView;
    private Activity activity;
    private RadioButton rbtnAmount1, rbtnAmount2, rbtnAmount3, rbtnAmount4;
    private Button btnContinue;
    private ImageButton ibtnClearTextField;
    private TextView txtAmount1, txtAmount2, txtAmount3, txtAmount4, txtCreditAmount;
    private int amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_credit);
        activity = this;
        initView();
        initListener();
        // The balance request runs asynchronously, so GetCreditApiResult may finish after the rest
        // of onCreate.
        getCreditApi();
        // The default of 2000 must match the first option, which initView leaves as the only
        // checked button.
        amount = 2000;
        // The button label is built by passing the integer amount to the amount_pay_msg format
        // string, so that string must take one integer argument.
        btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
    }

    /**
     * initializes UI elements
     */
    private void initView() {
        super.initUI();
        txtHeader.setText(activity.getResources().getString(R.string.app_credits));
        ibtnRight = (ImageButton) findViewById(R.id.ibtn_right);
        ibtnRight.setVisibility(View.GONE);
        txtAmount1 = (TextView) findViewById(R.id.txt_amount1);
        txtAmount2 = (TextView) findViewById(R.id.txt_amount2);
        txtAmount3 = (TextView) findViewById(R.id.txt_amount3);
        txtAmount4 = (TextView) findViewById(R.id.txt_amount4);
        rbtnAmount1 = (RadioButton) findViewById(R.id.rbtn_first);
        rbtnAmount2 = (RadioButton) findViewById(R.id.rbtn_second);
        rbtnAmount3 = (RadioButton) findViewById(R.id.rbtn_third);
        rbtnAmount4 = (RadioButton) findViewById(R.id.rbtn_fourth);
        txtCreditAmount = (TextView) findViewById(R.id.txt_credit_amount);
        // The label is the trimmed currency symbol from the stored settings, a space, and the
        // credit balance string held in preferences.
        txtCreditAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + new AppPreferenceManager(activity).getCreditBalance());
        btnContinue = (Button) findViewById(R.id.btn_continue);
        btnContinue.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));
        rbtnAmount1.setTag(1);
        rbtnAmount2.setTag(2);
        rbtnAmount3.setTag(3);
        rbtnAmount4.setTag(4);
        // These settings make the first option the starting choice, matching the amount set in
        // onCreate.
        rbtnAmount1.setChecked(true);
        rbtnAmount2.setChecked(false);
        rbtnAmount3.setChecked(false);
        rbtnAmount4.setChecked(false);
    }

    /**
     * Registers for event listeners
     */
    private void initListener() {
        // Each button has its own listener. Only one option stays checked because every listener
        // first clears all four through setDefaultRadioButton.
        rbtnAmount1.setOnClickListener(new RadioButton1OnClickListener());
        rbtnAmount2.setOnClickListener(new RadioButton2OnClickListener());
        rbtnAmount3.setOnClickListener(new RadioButton3OnClickListener());
        rbtnAmount4.setOnClickListener(new RadioButton4OnClickListener());
        btnContinue.setOnClickListener(new ContinueOnClickListener());
    }

    /**
     * Method to fetch credit API to get newly updated credit balance amount.
     */
    private void getCreditApi() {
        GetCreditApiResult getCreditApiResult = new GetCreditApiResult();
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, getCreditApiResult);
        // The progress bar is turned off, so this refresh shows no progress indicator.
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Formats the value as a whole number with at least two digits.
     * @param amount Double
     * @return value String
     */
    public String formatFigureToTwoPlaces(double amount) {
        // Locale.US keeps the output in ASCII digits whatever the device locale is.
        DecimalFormatSymbols myFormatSymbols = new DecimalFormatSymbols(Locale.US);
        myFormatSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("00", myFormatSymbols);
        return myFormatter.format(amount);
    }

    /**
     * RadioButton1 OnClickListener
     */
    private class RadioButton1OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The reset must come first. Running it after the checks below would clear the check
            // and the highlight just applied.
            setDefaultRadioButton();
            rbtnAmount1.setChecked(true);
            txtAmount1.setTextColor(getResources().getColor(R.color.credit_amount_color));
            // This amount is what ContinueOnClickListener later passes on as the "Amount" extra.
            amount = 2000;
            btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
        }
    }

    /**
     * RadioButton2 OnClickListener
     */
    private class RadioButton2OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setDefaultRadioButton();
            rbtnAmount2.setChecked(true);
            txtAmount2.setTextColor(getResources().getColor(R.color.credit_amount_color));
            // Second option: 5000.
            amount = 5000;
            btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
        }
    }

    /**
     * RadioButton3 OnClickListener
     */
    private class RadioButton3OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setDefaultRadioButton();
            rbtnAmount3.setChecked(true);
            txtAmount3.setTextColor(getResources().getColor(R.color.credit_amount_color));
            // Third option: 10000.
            amount = 10000;
            btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
        }
    }

    /**
     * RadioButton4 OnClickListener
     */
    private class RadioButton4OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setDefaultRadioButton();
            rbtnAmount4.setChecked(true);
            txtAmount4.setTextColor(getResources().getColor(R.color.credit_amount_color));
            // Fourth option: 15000.
            amount = 15000;
            btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
        }
    }

    /**
     * Makes all radiobuttons unchecked
     */
    private void setDefaultRadioButton() {
        // All four labels go back to the unselected colour and all buttons are unchecked, so the
        // calling listener can then mark exactly one.
        txtAmount1.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
        txtAmount2.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
        txtAmount3.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
        txtAmount4.setTextColor(getResources().getColor(R.color.credit_choose_amount_color));
        rbtnAmount1.setChecked(false);
        rbtnAmount2.setChecked(false);
        rbtnAmount3.setChecked(false);
        rbtnAmount4.setChecked(false);
    }

    /**
     * Will be called if the API call result is error code or message
     */
    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {
        /**
         * The OK action is empty, so confirming a parse error dialog starts no further step.
         */
        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }

    /**
     * Will be called if CreditBalance API call result is successful
     */
    private class GetCreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // The listener is set only while this result is parsed and is cleared straight after,
            // so the shared responseParser does not keep it for later parses.
            responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
            CreditApiModel creditBalanceModel = responseParser.getCreditBalanceModel(result);
            responseParser.setAlertDialogListener(null);

            // A null model leaves the stored balance as it was.
            if (creditBalanceModel != null) {
                // The credit string is parsed as a double and then rounded by
                // formatFigureToTwoPlaces. A value that is not numeric makes parseDouble throw.
                String creditBalance = formatFigureToTwoPlaces(Double.parseDouble(creditBalanceModel.getTaxijetCredits()));
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
                appPreferenceManager.setCreditBalance(creditBalance);
                if (activity instanceof PassengerMenuActivity) {
                }
            }
        }
    }

    private class ContinueOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The amount goes as an int extra with isWallet set to true. The LOW_CREDIT_UPDATE
            // request code lets onActivityResult recognise this return.
            Intent intent = new Intent(activity, CreditPaymentActivity.class);
            intent.putExtra("Amount", amount);
            intent.putExtra("isWallet", true);
            startActivityForResult(intent, AppConstants.LOW_CREDIT_UPDATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as a cancelled payment, leaves this screen open with
        // its current selection.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppConstants.LOW_CREDIT_UPDATE:
                    // RESULT_OK is set before onBackPressed, so the screen that opened this one
                    // also receives success.
                    setResult(RESULT_OK);
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }

    }


}
