/*
 * Shows the outcome of a CCAvenue payment by asking the server for its transaction status and
 * filling a status screen with the reply. onCreate wires the views and listeners, reads the order
 * id from the launching intent, then starts the status request. The delegate parses the reply and
 * hands it to setData, which either fills the screen or shows a toast and closes. The parsed
 * transactionModel is shared with goToMainScreen, which the OK button, the header's left button
 * and Back all use: it opens the passenger menu after a SUCCESS status and otherwise just closes.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.model.CCAvenueWalletTransactionModel;
import com.lanritro.model.GetTransactionStatusInputModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;

public class CCAvenueWalletStatusActivity extends AbstractFragmentActivity {

    private Activity activity;
    private TextView txtReferenceNumberValue, txtTripIdValue, txtCardNameValue, txtPaymentModeValue, txtAmountValue, txtPaymentStatus;
    private ImageView ivPaymentStatus;
    private Button btnOk;
    private Bundle bundle;
    private String tourId;
    private GetTransactionStatusInputModel transactionStatusInputModel;
    private CCAvenueWalletTransactionModel transactionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccavenue_status);
        activity = this;
        initUI();
        setStatusBar();
        // Runs after initUI because it needs btnOk found there and ibtnLeft set up by the base
        // class's initUI.
        setListeners();
        // Must run before the request, which is skipped while no input model exists; with no
        // extras the screen keeps its layout defaults and nothing is fetched.
        getIntentData();
        callTransactionStatusApiTask();
    }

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
        btnOk = (Button) findViewById(R.id.btn_ok);
        if (txtHeader != null) {
            txtHeader.setText(activity.getResources().getString(R.string.payment_status));
        }
        if (txtNotificationCount != null) {
            txtNotificationCount.setVisibility(View.GONE);
        }
    }

    private void getIntentData() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "tourId" extra is sent as the recharge order id; a missing key gives a null id,
            // but the input model is still built and the request still goes out.
            tourId = bundle.getString("tourId");
            transactionStatusInputModel = new GetTransactionStatusInputModel();
            transactionStatusInputModel.setRechargeOrderId(tourId);
        }
    }

    public void callTransactionStatusApiTask() {
        if (transactionStatusInputModel != null) {
            ApiCallAsyncTask transactionStatuApiCallAsyncTask = AsyncTaskForRequest.getTransactionStatusTask(activity, transactionStatusInputModel, new CCAvenueTransactionApiCallResult());
            transactionStatuApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading_wait));
            transactionStatuApiCallAsyncTask.execute(transactionStatuApiCallAsyncTask);
        }
    }

    private class CCAvenueTransactionApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            // A reply that does not parse into a model is treated as a failed transaction: toast,
            // then close.
            transactionModel = responseParser.getCCAvenueWalletStatusResponseModel(json);
            if (transactionModel != null) {
                setData();
            } else {
                showToast(activity.getResources().getString(R.string.transaction_failed));
                finish();
            }
        }
    }

    private void setData() {
        // An empty or null order status counts as a failed lookup and closes the screen like an
        // unparseable reply; only a non-empty status reveals the status text and icon.
        if (!TextUtils.isEmpty(transactionModel.getRechargeCcavenueResponseLogModel().getOrderStatus())) {
            txtPaymentStatus.setVisibility(View.VISIBLE);
            ivPaymentStatus.setVisibility(View.VISIBLE);
            // The match ignores case, so "success" or "Success" also show the success text, colour
            // and icon.
            if (transactionModel.getRechargeCcavenueResponseLogModel().getOrderStatus().equalsIgnoreCase("SUCCESS")) {
                txtPaymentStatus.setText(activity.getResources().getString(R.string.payment_success));
                txtPaymentStatus.setTextColor(activity.getResources().getColor(R.color.success_text_color));
                ivPaymentStatus.setImageResource(R.drawable.icon_success);
            } else {
                // A failure message from the gateway wins over the status check. So "Aborted" with
                // a message shows the message, "aborted" without one shows the cancelled text, and
                // any other status shows the generic failed text; all of them use the failed
                // colour and icon.
                if (!TextUtils.isEmpty(transactionModel.getRechargeCcavenueResponseLogModel().getFailureMessage())) {
                    txtPaymentStatus.setText(transactionModel.getRechargeCcavenueResponseLogModel().getFailureMessage());
                } else if (transactionModel.getRechargeCcavenueResponseLogModel().getOrderStatus().equalsIgnoreCase("Aborted")) {
                    txtPaymentStatus.setText(activity.getResources().getString(R.string.payment_cancelled));

                } else {
                    txtPaymentStatus.setText(activity.getResources().getString(R.string.payment_failed));
                }
                txtPaymentStatus.setTextColor(activity.getResources().getColor(R.color.failed_text_color));
                ivPaymentStatus.setImageResource(R.drawable.icon_fail);
            }
            // This and the next three fields treat an empty value or the literal text "null"
            // (trimmed, any case, e.g. " NULL ") as absent and show the blank_space string
            // instead.
            if (!TextUtils.isEmpty(transactionModel.getRechargeCcavenueResponseLogModel().getBankRefNo())
                    && !transactionModel.getRechargeCcavenueResponseLogModel().getBankRefNo().trim().equalsIgnoreCase("null")) {
                txtReferenceNumberValue.setText(transactionModel.getRechargeCcavenueResponseLogModel().getBankRefNo());
            } else {
                txtReferenceNumberValue.setText(activity.getResources().getString(R.string.blank_space));
            }
            if (!TextUtils.isEmpty(transactionModel.getRechargeCcavenueResponseLogModel().getOrderId())
                    && !transactionModel.getRechargeCcavenueResponseLogModel().getOrderId().trim().equalsIgnoreCase("null")) {
                txtTripIdValue.setText(transactionModel.getRechargeCcavenueResponseLogModel().getOrderId());
            } else {
                txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
            }
            if (!TextUtils.isEmpty(transactionModel.getRechargeCcavenueResponseLogModel().getCardName())
                    && !transactionModel.getRechargeCcavenueResponseLogModel().getCardName().trim().equalsIgnoreCase("null")) {
                txtCardNameValue.setText(transactionModel.getRechargeCcavenueResponseLogModel().getCardName());
            } else {
                txtCardNameValue.setText(activity.getResources().getString(R.string.blank_space));
            }
            if (!TextUtils.isEmpty(transactionModel.getRechargeCcavenueResponseLogModel().getPaymentMode())
                    && !transactionModel.getRechargeCcavenueResponseLogModel().getPaymentMode().trim().equalsIgnoreCase("null")) {
                txtPaymentModeValue.setText(transactionModel.getRechargeCcavenueResponseLogModel().getPaymentMode());
            } else {
                txtPaymentModeValue.setText(activity.getResources().getString(R.string.blank_space));
            }
            // Amount line is the trimmed currency symbol from the stored settings, one space, then
            // the amount run through CommonUtils.formatFigureToTwoPlaces.
            txtAmountValue.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(transactionModel.getRechargeCcavenueResponseLogModel().getAmount()));
        } else {
            showToast(activity.getResources().getString(R.string.transaction_failed));
            finish();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void setListeners() {
        btnOk.setOnClickListener(new OKOnClickListener());
        ibtnLeft.setOnClickListener(new OKOnClickListener());
    }

    private void goToMainScreen() {
        // Until the reply arrives transactionModel is null, so leaving early just closes the
        // screen.
        if (activity != null
                && transactionModel != null
                && transactionModel.getRechargeCcavenueResponseLogModel().getOrderStatus().equalsIgnoreCase("SUCCESS")) {
            switchToActivity(activity, PassengerMenuActivity.class, null);
        } else {
            finish();
        }
    }

    public class OKOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            goToMainScreen();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; goToMainScreen then decides whether the passenger
        // menu is opened as well.
        super.onBackPressed();
        goToMainScreen();
    }
}
