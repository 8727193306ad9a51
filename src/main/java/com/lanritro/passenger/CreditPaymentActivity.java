/*
 * Lets the passenger pay an amount, passed in as the "Amount" extra, with a card, showing it
 * beside the stored credit balance. Pay Now checks cardDetailsModel. With no card number it offers
 * a dialog that opens AddStripeCardActivity, whose result comes back as JSON through
 * onActivityResult and replaces the model. With a card it sends the token, amount and card number
 * to the payment API. The server's first message appears in a dialog whose "transaction_history"
 * flag makes DialogDelegate set RESULT_OK and go back. twoButtonActionDialog is kept in a field so
 * the add-card and cancel listeners can dismiss it.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.TwoButtonActionDialog;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.CreditModel;
import com.lanritro.model.MakePaymentModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;

public class CreditPaymentActivity extends AbstractFragmentActivity {

    private Activity activity;
    private Button btnPaynow, btnAddCard, btnChangeCard;
    private TextView txtPayAmount, txtCurrentCredits, txtCardNumber;
    private CardDetailsModel cardDetailsModel;
    /**
     * Stays 0 when the "Amount" extra is absent; it is shown and sent as that number, so 150 is
     * sent as "150".
     */
    private int amount = 0;
    private TwoButtonActionDialog twoButtonActionDialog;
    private ApiCallAsyncTask makePaymentApiCallAsyncTask;
    private MakePaymentModel makePaymentModel;
    private String formattedCardNumber;
private boolean isWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_payment);
        activity = this;
        if (getIntent().hasExtra("Amount")) {
            amount = getIntent().getExtras().getInt("Amount", 0);
        }
        // The card model starts empty, so Pay Now sees no card number until the card screen
        // delivers one.
        cardDetailsModel = new CardDetailsModel();
        // initUI must come before setUI because setUI uses the views that initUI looks up.
        setStatusBar();
        initUI();
        setUI();

    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(activity.getResources().getString(R.string.app_credits));
        txtNotificationCount.setVisibility(View.GONE);

        txtPayAmount = (TextView) findViewById(R.id.txt_order_amount);
        btnPaynow = (Button) findViewById(R.id.btn_paynow);
        /*Total Balance*/

        txtCurrentCredits = (TextView) findViewById(R.id.txt_current_bal_val);
        // The balance is the stored credit balance string from a fresh AppPreferenceManager, after
        // the trimmed currency symbol and one space.
        txtCurrentCredits.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + new AppPreferenceManager(activity).getCreditBalance());


        txtCardNumber = (TextView) findViewById(R.id.txt_card_no_temp);
        btnAddCard = (Button) findViewById(R.id.btn_add_card);
        btnChangeCard = (Button) findViewById(R.id.btn_change_card);

        // Listeners are attached only after all three buttons have been found.
        initListener();
    }

    /**
     * Starting state has no card: Add visible, Change and the card number hidden. The amount
     * reads, for example, "$ 150" for symbol "$" and amount 150.
     */
    private void setUI() {
        btnAddCard.setVisibility(View.VISIBLE);
        btnChangeCard.setVisibility(View.GONE);
        txtCardNumber.setVisibility(View.GONE);

        txtPayAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + amount);

    }

    private void initListener() {
        btnPaynow.setOnClickListener(new PayNowClickListener());
        btnChangeCard.setOnClickListener(new changeCardListener());
        btnAddCard.setOnClickListener(new addCardListener());
    }

    /**
     * The dialog is kept in a field so the listeners can dismiss it later; cancelability is set
     * after show().
     */
    private void showActionDialog(String message, boolean isCancellable, View.OnClickListener okAction, View.OnClickListener cancelAction) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, getString(R.string.ok), getString(R.string.cancel), message, okAction, cancelAction);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(isCancellable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so backing out of the card screen leaves the
        // current card model and view as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The card screen returns the chosen card as JSON under "cardDetailsJson". The view
                // then swaps Add for Change and shows the card number.
                case AppConstants.ADD_CARD_RESULT:
                    if (data != null && data.hasExtra("cardDetailsJson")) {
                        String cardJson = data.getStringExtra("cardDetailsJson");
                        cardDetailsModel = new Gson().fromJson(cardJson, CardDetailsModel.class);
                        txtCardNumber.setText(cardDetailsModel.getCardNumber());
                        btnChangeCard.setVisibility(View.VISIBLE);
                        txtCardNumber.setVisibility(View.VISIBLE);
                        btnAddCard.setVisibility(View.GONE);
                        formattedCardNumber = cardDetailsModel.getCardNumber();
                    }
                    break;
                // For this request, the screen closes with RESULT_OK only once the low-credit flag is
                // cleared. Otherwise it stays open.
                case AppConstants.MOOV_MONEY_PAYMENT_UPDATE:
                    if (!new AppPreferenceManager(activity).getLowCreditStatus()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
            }
        }
    }

    private class PayNowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A card counts as present only when its number is non-null and non-empty. Otherwise a
            // cancelable dialog appears: OK opens the card screen, Cancel only dismisses it.
            if (cardDetailsModel != null && cardDetailsModel.getCardNumber() != null && cardDetailsModel.getCardNumber().length() > 0) {
                makePaymentApi();

            } else {
                showActionDialog(getString(R.string.add_card_msg), true, new addCardListener(), new cancelDialogListener());
            }
        }
    }

    private class changeCardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            goToAddCard();
        }
    }

    /**
     * Asks the card screen for a card in wallet mode and passes the Stripe publishable key from
     * the stored settings; the choice returns under ADD_CARD_RESULT.
     */
    private void goToAddCard() {
        Intent intent = new Intent(activity, AddStripeCardActivity.class);
        intent.putExtra("ISCARD", true);
        intent.putExtra("isWallet", true);
        intent.putExtra("STRIPE_PUBLISHABLE_KEY", CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getStripePublishableKey());
        startActivityForResult(intent, AppConstants.ADD_CARD_RESULT);
    }

    private class addCardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This listener serves both the Add button and the dialog's OK button, so it dismisses
            // the dialog only when one is showing.
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();

            }
            goToAddCard();
        }
    }

    private class cancelDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();

            }
        }
    }

    /**
     * Builds a fresh request on every tap from the current card, turning the int amount into text
     * by concatenation.
     */
    private void makePaymentApi() {
        makePaymentModel = new MakePaymentModel();
        makePaymentModel.setToken(cardDetailsModel.getToken());
        makePaymentModel.setAmount("" + amount);
        makePaymentModel.setCardNumber(cardDetailsModel.getCardNumber());

        makePaymentApiCallAsyncTask = AsyncTaskForRequest.makePaymentApiTask(makePaymentModel, activity, new makePaymentApiResult());
        makePaymentApiCallAsyncTask.execute(makePaymentApiCallAsyncTask);

    }

    private class makePaymentApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();
            // A null reply or an unparseable message shows nothing and sets no result; otherwise
            // only the first message is shown, in a dialog that cannot be cancelled.
            if (json != null) {
                MessageModel messageModel = responseParser.getSuccessModel(json);
                if (messageModel != null) {
                    showDialog(messageModel.getMessages()[0], "transaction_history", false);
                }
            }
        }
    }

    /**
     * The only caller passes "transaction_history" as positiveText, the same flag DialogDelegate
     * matches.
     */
    private void showDialog(String message, String positiveText, boolean isCancellable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources()
                .getString(R.string.ok), message, positiveText, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancellable);
    }

    private void creditApiCall() {

        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerRatingApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            CreditModel creditModel = new Gson().fromJson(json, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(json);

                int credits = (int) Math.round(creditModel.getCredit());
                appPreferenceManager.setCreditBalance("" + credits);


            }
        }
    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String flag) {
          // The flag match ignores case. RESULT_OK is set before going back so the calling screen
          // sees a success; any other flag does nothing.
          if (flag.equalsIgnoreCase("transaction_history")) {
            setResult(RESULT_OK);
            onBackPressed();
          }
        }
    }
}
