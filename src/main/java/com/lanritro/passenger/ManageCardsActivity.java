/*
 * Shows the passenger's stored payment card and lets them add or replace it through the Stripe
 * card screen. On start it calls the prebooking API. If a card is on file, the number is shown in
 * groups of four and saved to preferences. If not, the card view is hidden, the card preferences
 * are cleared, and the Stripe screen opens when a publishable key came back. That screen's result
 * arrives in onActivityResult, which posts the card number and token to the server. The add API's
 * reply either shows the new card with a message dialog or falls back to the add-card layout.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.PreBookingResponseModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;

public class ManageCardsActivity extends AbstractFragmentActivity {

	private Activity activity;
	private TextView txtAvailableCard,cardHolderName;
	private CardDetailsModel cardDetailsModel;
	private Button btnAddCard, btnChangeCard;
	private RelativeLayout rltCardView;

	/**
	 * Filled from the Stripe screen's result extras in onActivityResult and read by callAddCardApi
	 * and the add-card success handler, so they must be set before callAddCardApi runs.
	 */
	private String cardNumber;
	private String validTillMonth;
	private String validTillYear;
	private String cardCVV;
	private String stripeToken;

	/**
	 * Stays null until the prebooking reply parses. The click listener checks it, and
	 * navigateToStripe reads its publishable key without a null check.
	 */
	private PreBookingResponseModel prebookingResponseModel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.lanritro.passenger.R.layout.activity_manage_card);
		activity = this;
		initUi();
		setListener();
		setStatusBar();
		appPreferenceManager = new AppPreferenceManager(activity);
		responseParser = new ResponseParser(activity);
		// Started last, after responseParser is assigned, because the result callback uses that
		// parser.
		callPrebookingApi();
	}

	private void initUi(){
		super.initUI();
		txtHeader.setText(activity.getResources().getString(com.lanritro.passenger.R.string.manage_cards));
		txtNotificationCount.setVisibility(View.GONE);

		txtAvailableCard = findViewById(com.lanritro.passenger.R.id.txt_card_no_temp);
		btnAddCard = findViewById(com.lanritro.passenger.R.id.btn_add_card);
		btnChangeCard = findViewById(com.lanritro.passenger.R.id.btn_change_card);
		cardHolderName = findViewById(com.lanritro.passenger.R.id.txt_card_holder);
		rltCardView = findViewById(com.lanritro.passenger.R.id.rltCardView);
		String name = appPreferenceManager.getFirstName()+" "+appPreferenceManager.getLastName();
		if(cardHolderName!=null)
			cardHolderName.setText(name);
	}

	private void setListener() {
		btnChangeCard.setOnClickListener(new AddCardOnClickListener());
		btnAddCard.setOnClickListener(new AddCardOnClickListener());
	}

	@Override
	public void setStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(com.lanritro.passenger.R.color.status_bar_color));
		}
	}

	/***
	 * Calls the Prebooking Api to find out whether a card is already stored.
	 */
	public void callPrebookingApi() {
		ApiCallAsyncTask preBookingApiAsyncTask = AsyncTaskForRequest.callPrebookingApiTask(activity, new PrebookingApiCallResult());
		// The task is handed itself as its execute argument.
		preBookingApiAsyncTask.execute(preBookingApiAsyncTask);
	}

	private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate
	{

		@Override
		public void apiCallResult(String result)
		{
			Logger.debug("Prebooking response :" + result );
			// A reply containing the start of an HTML page is treated as a server error page: only
			// a toast is shown, and neither the views nor the preferences change.
			if(result.contains("<!DOCTYPE html><html><head>")) {
				Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
			}else {
				prebookingResponseModel = responseParser.getPreBookingResponseModel(result);
				if (prebookingResponseModel != null) {
					if (prebookingResponseModel.isCardAvailable()) {
						String cardNumber = prebookingResponseModel.getCardNumber();
						String cardType = prebookingResponseModel.getCardType();
						setFormattedCard(cardNumber);
						setCardDetailsInPreference(cardNumber, cardType);
						rltCardView.setVisibility(View.VISIBLE);
					} else {
						rltCardView.setVisibility(View.GONE);
						if (prebookingResponseModel.getPkKey() != null) {
							navigateToStripe();
						}
						resetCardDetailsFromprefernce();
					}
				}
			}
		}
	}

	public void setFormattedCard(String cardNumber){
		// Insert a space after every group of four digits
		String result = cardNumber.replaceAll("(.{"+"4"+"})", "$1 ").trim();
		txtAvailableCard.setText(result);
	}

	public void  setAddCardView(){
		btnChangeCard.setVisibility(View.GONE);
		btnAddCard.setVisibility(View.VISIBLE);
		txtAvailableCard.setVisibility(View.GONE);
	}

	public void  setChangeCardView(){
		btnChangeCard.setVisibility(View.VISIBLE);
		btnAddCard.setVisibility(View.GONE);
		txtAvailableCard.setVisibility(View.VISIBLE);
	}

	public void setCardDetailsInPreference(String cardNumber, String cardType){
		appPreferenceManager.setCardType(cardType);
		appPreferenceManager.setIsCardAvailable(true);
		appPreferenceManager.setCreditCardNo(cardNumber);
		// Both the card number and the formatted card number receive the same unformatted value
		// passed in.
		appPreferenceManager.setFormattedCardNumber(cardNumber);
	}

	public void resetCardDetailsFromprefernce(){
		// Clearing writes empty strings and false rather than removing the keys.
		appPreferenceManager.setCardType("");
		appPreferenceManager.setIsCardAvailable(false);
		appPreferenceManager.setCreditCardNo("");
		appPreferenceManager.setFormattedCardNumber("");
	}

	/**
	 * Navigate to stripe to add/change card.
	 *
	 */
	public void navigateToStripe() {
		Intent stripeIntent = new Intent(activity, AddStripeCardActivity.class);
		stripeIntent.putExtra("ISCARD", true);
		stripeIntent.putExtra("STRIPE_PUBLISHABLE_KEY", prebookingResponseModel.getPkKey());
		// The request code is matched in onActivityResult, where a RESULT_OK with a CARD_NUMBER
		// extra triggers the add-card API.
		startActivityForResult(stripeIntent, AppConstants.ADD_CARD_RESULT);
	}

	private class AddCardOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The add and change buttons share this listener. Before the prebooking reply, or
			// without a publishable key, a click does nothing.
			if(prebookingResponseModel!=null && prebookingResponseModel.getPkKey()!=null)
				navigateToStripe();
		}

	}

	
	/*
	 * This Api will call after adding the card details successfully in stripe
	 */
	public void callAddCardApi(){
		// The model carries only the number and the Stripe token; the card type is left unset
		// here.
		cardDetailsModel = new CardDetailsModel();
		cardDetailsModel.setCardNumber(cardNumber);
		cardDetailsModel.setToken(stripeToken);
		ApiCallAsyncTask addCardDetailsApiAsyncTask = AsyncTaskForRequest.addCardDetailsToServerApiTask(cardDetailsModel, activity, new AddCardDetailsApiResult());
		addCardDetailsApiAsyncTask.execute(addCardDetailsApiAsyncTask);
	}
	
	private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String result) {
			Logger.debug("Response: "+result);
			MessageModel messageModel =  responseParser.getSuccessModel(result);
			// The only success is a model whose type equals "Success" in any letter case. Any
			// other reply, including one that fails to parse, switches to the add-card layout.
			if(messageModel!=null && messageModel.getType().equalsIgnoreCase("Success")){
				txtAvailableCard.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
				// The add reply carries no card type, so the stored type is cleared while the card
				// is marked available.
				appPreferenceManager.setCardType("");
				appPreferenceManager.setIsCardAvailable(true);
				appPreferenceManager.setCreditCardNo(cardNumber);
				appPreferenceManager.setFormattedCardNumber(cardNumber);
				rltCardView.setVisibility(View.VISIBLE);
				// Server messages are joined with commas and the trailing comma is removed. For
				// example, ["Card added","Saved"] becomes "Card added,Saved,", then "Card
				// added,Saved". An empty list yields "", where lastIndexOf returns -1 and no cut
				// is made.
				String msg = "";
				for (String strSucessMsgs : messageModel.getMessages()) {
					msg += strSucessMsgs + ",";
				}
				if (msg.lastIndexOf(',')!=-1)
					msg = msg.substring(0,msg.lastIndexOf(','));
				showDialog(msg, "", true);
			}else{
				setAddCardView();
			}
		}
		
	}

	private void showDialog(String msg,String btnTitle,boolean isCancelable) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(com.lanritro.passenger.R.string.ok), msg, btnTitle,
				new DialogDelegate());
		commonInfoDialog.show();
		// Cancelability is set on the dialog after it has been shown.
		commonInfoDialog.setCancelable(isCancelable);
	}

	/**
	 * Its callback is empty, so closing the success dialog triggers nothing further.
	 */
	public class DialogDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String msg) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("Managecards onActivityResult called");
		// The result code is checked before the request code, so any cancelled child screen
		// finishes Manage Cards as well. Result codes other than cancel and OK are ignored.
		switch (resultCode) {
			case RESULT_CANCELED:
				finish();
				break;
			case RESULT_OK:
				switch (requestCode) {
					case AppConstants.ADD_CARD_RESULT:
						if (data != null) {
							// The other extras are read only when a card number is present; any of
							// them that is missing reads as null.
							if (data.hasExtra("CARD_NUMBER")) {
								cardDetailsModel = new CardDetailsModel();
								cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
								cardDetailsModel.setCardType("");
								cardNumber = data.getStringExtra("CARD_NUMBER");
								validTillMonth = data.getStringExtra("MONTH");
								validTillYear = data.getStringExtra("YEAR");
								cardCVV = data.getStringExtra("CVV");
								stripeToken = data.getStringExtra("TOKEN");

								callAddCardApi();
							}
						}
						break;
				}
				break;
		}
	}
}
