/*
 * Shows a ride summary for a pickup and destination handed over in the launching intent, lets the
 * passenger choose cash, card or wallet and an optional promo code, and posts the booking.
 * onCreate binds the views, defaults to cash, reads the extras, then starts the prebooking and
 * fare-estimate requests, whose replies land in delegate classes that fill prebookingResponseModel
 * and estimateFareResponseModel. Later steps read those fields: the estimate reply needs the
 * prebooking reply for card details, and booking reads the surge and promo data. Destination, card
 * and wallet changes go through screens started for result and come back via onActivityResult.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.AddUpdateLocationDialog;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.TwoButtonActionDialog;
import com.lanritro.model.AddCardResponseModel;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.AddLocationResponseModel;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.BookACarModel;
import com.lanritro.model.BookingResponseModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.CreditModel;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.model.EstimateFareRequestModel;
import com.lanritro.model.EstimateFareResponseModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.PreBookingResponseModel;
import com.lanritro.model.PromoCodeModel;
import com.lanritro.model.PromoCodeResponseModel;
import com.lanritro.models.DistanceResponseModel;
import com.lanritro.models.ElementModel;
import com.lanritro.models.RowsModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.socket.SocketHelper;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.PaymentGatewayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Helpers such as appPreferenceManager, responseParser, txtHeader, txtNotificationCount,
 * typefaceRegularRound and the toast and navigation methods are used here without being declared
 * in this class, so they come from the AbstractFragmentActivity hierarchy.
 */
public class ConfirmBookingActivity extends AbstractFragmentActivity {
    private final static int BRAIN_TREE_GATEWAY_REQUEST_CODE = 8976;
    private TextView txtCarType, txtCarTypeValue, txtPickup, txtPickupValue, txtDestination, txtDestinationValue, txtEstimatedCharges, txtEstimatedChargesText, txtWalletBalance;
    private TextView txtAddCard, txtEditCard;
    private TextView txtPromoCode, txtPromoCodeValue, txtPromoCodeDiscount, txtCardNumber, txtSurgePrice;
    private ImageView imgCarType, imgRemovePromoCode;
    private RelativeLayout rltApplyPromoCode, rltPromoCodeApplied;
    private LinearLayout lnLayoutDestination;
    private Button btnConfirm, btnApplyPromoCode;
    private View view, viewEditCard;
    private EditText etPromoCode;
    private Bundle bundle;
    /**
     * Pickup coordinates are parsed from string extras in getIntentData and sent as strings in
     * every estimate and booking request.
     */
    private Double pickUpLatitude, pickUpLongitude;
    private Double driverLat = 0.0, driverLng = 0.0;
    private Double currentLat = 0.0,currentLong = 0.0;
    /**
     * A destination of exactly 0.0, 0.0 means none is chosen: callEstimateFareApi then sends empty
     * coordinates and isValidDestination returns false. Several failure paths reset both values to
     * 0.0 to drop a rejected destination.
     */
    private Double destinationLat = 0.0,destinationLong =0.0;
    private String destinationAddress;
    private TwoButtonActionDialog twoButtonActionDialog;
    private String pickUpPlace;
    private String carId;
    private RadioButton rbtnCash, rbtnCard, rbtnWallet;
    /**
     * Filled from the estimate reply and cleared when the passenger removes the promo.
     */
    private String promoCodeValue, promoCodeId;
    private PreBookingResponseModel prebookingResponseModel;
    private ApiCallAsyncTask bookACarApiCallAsyncTask, tokenApiCallAsyncTask;
    private BookACarModel bookACarModel;
    private AppSettingsModel appSettingsModel;
    /**
     * isPromoCodeApplied mirrors the last estimate reply and is copied into the booking request.
     */
    private boolean isPromoCodeApplied, isPaymentPaid;
    private RelativeLayout rootView;
    private ScrollView mainScrollView;
    private PromoCodeModel promoCodeModel;
    private PromoCodeResponseModel promoCodeResponseModel;
    private String currencyValue;
    private AddUpdateLocationDialog addUpdateLocationDialog;
    private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute, addCardApiCallAsyncTask;
    /**
     * estimateFareWithDiscount and estimateFareWithOutDiscount come from the last estimate reply;
     * the first drives the wallet check and the shown fare, the second the charges sent with the
     * booking.
     */
    private double totalFare, distanceInMts, estimateFareWithDiscount, estimateFareWithOutDiscount;
    private double mInitialFare, mPerKm, mPerMinute, mBookingFee, mMinimumFare, mFreeDistance, mDiscount, mCancellationCharges;
    private double totalFareWithDiscount, estimateChargesWithoutPromo;
    private double durationInMinute, distanceInKM;
    private DecimalFormat decimalFormat;
    private NumberFormat formatter;
    /**
     * Discount from the promo model of an estimate reply; reset to zero on removal and sent as the
     * booking's promo discount.
     */
    private double discountAmount = 0.00;
    /**
     * Rounded from the stored preference in setData and replaced by the rounded-up credit after a
     * recharge; compared with estimateFareWithDiscount before a wallet booking.
     */
    private double walletBalance;
    private ApiCallAsyncTask apiCallAsyncTaskEstimateFare;
    private String destinationPlace;
    private Activity activity;
    /**
     * One of AppConstants.PAYMENT_CASH, PAYMENT_CARD or PAYMENT_WALLET, set by the radio handlers
     * and the card flows and sent as the booking's payment type.
     */
    private int paymentModeSelected;
    private DialogDelegate dialogDelegate;
    private EstimateFareResponseModel estimateFareResponseModel;
    /**
     * Favourite location ids; a non-empty id means that side is already a favourite, so tapping
     * its label deletes it instead of adding it. Deletion sets the id to an empty string, not
     * null.
     */
    private String pickupLocationId, destinationLocationId;
    /**
     * Tells AddLocationApiCallResult whether the pending add was for the pickup or the
     * destination; set just before the add dialog opens.
     */
    private boolean isSource = true;
    /**
     * Model handed to the add dialog, kept so the add reply can render its nickname and address.
     */
    private AddLocationModel addLocationModel;
    /**
     * Card fields received from the card screen in onActivityResult; callAddCardApi sends
     * cardNumber and stripeToken from this set.
     */
    private String cardNumber, validTillMonth, validTillYear, cardCVV, stripeToken;
    private CardDetailsModel cardDetailsModel;
    private double distanceInMeters;
    private TextView txtDummyView;
    /**
     * Raw favourite-location JSON extras; when present they replace the plain address text and
     * supply the favourite ids.
     */
    private String pickLocationJson, destLocationJson;
    /**
     * Order matters: initUI binds the views that onCashFlowSelected and setListeners touch, and
     * getIntentData fills carId and the coordinates that setData and both requests read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_booking);
        activity = this;

        // US symbols force a period as decimal separator whatever the device locale.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("0.00", otherSymbols);

        formatter = ApplicationController.getNumberFormatter();
        dialogDelegate = new DialogDelegate();

        initUI();
        // Cash is the default payment mode until the passenger taps another option.
        onCashFlowSelected();
        setListeners();
        getIntentData();

        setData();
        setStatusBar();
        // Both requests are started without waiting for each other; the estimate reply reads
        // prebookingResponseModel when a card is available, so it relies on the prebooking reply
        // having landed first.
        callPrebookingApi();
        callEstimateFareApi();

    }

    private void setListeners() {
        // The destination row, its label and its value are each given a listener that opens the
        // destination picker.
        lnLayoutDestination.setOnClickListener(new DestinationSelectListener());
        txtDestination.setOnClickListener(new DestinationSelectListener());
        txtDestinationValue.setOnClickListener(new DestinationSelectListener());

        btnApplyPromoCode.setOnClickListener(new ApplyPromoCodeClickListener());
        imgRemovePromoCode.setOnClickListener(new RemovePromoCodeClickListener());
        btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());

        rbtnCard.setOnClickListener(new rbtnCardOnClickListener());
        rbtnCash.setOnClickListener(new rbtnCashOnClickListener());
        rbtnWallet.setOnClickListener(new rbtnWalletOnClickListener());

        txtEditCard.setOnClickListener(new AddCardListener());
        txtAddCard.setOnClickListener(new AddCardListener());

        // A View holds one click listener, so the next line replaces the picker listener on
        // txtDestination: that label toggles the destination favourite, while the row and the
        // value still open the picker. txtPickup likewise toggles the pickup favourite.
        txtPickup.setOnClickListener(new addSourceLocationListener());
        txtDestination.setOnClickListener(new addDestinationLocationListener());
    }

    /**
     * Fills the summary from the intent data; it runs after getIntentData because it reads carId,
     * the addresses and the favourite JSON.
     */
    private void setData() {
        if (!TextUtils.isEmpty(carId)) {
            setCarTypes(carId);
        }
        txtPickupValue.setText(pickUpPlace);
        if (!TextUtils.isEmpty(destinationAddress)) {
            txtDestinationValue.setText(destinationAddress);
        }
        // For those two providers the card links are hidden and disabled; otherwise only their
        // clickability is restored here and visibility is left to the payment-mode handlers.
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)||PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
            txtAddCard.setClickable(false);
            txtEditCard.setClickable(false);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
        } else {
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
        }
        // The stored balance is a string; a null or empty value means zero, and any other value
        // must parse as a double or parseDouble throws.
        if (appPreferenceManager.getCreditBalance() != null && !appPreferenceManager.getCreditBalance().equalsIgnoreCase("")) {
            walletBalance = CommonUtils.getInstance().getRoundOffValue(Double.parseDouble(appPreferenceManager.getCreditBalance()));
        } else {
            walletBalance = 0;
        }
/* Pickup location chosen from favourites */
        if (pickLocationJson != null && pickLocationJson.length() > 0) {
            // The favourite nickname is shown in bold above its address, replacing the plain
            // pickup text set earlier, and its id marks the pickup as a favourite.
            Gson gson = new Gson();
            FavouriteLocationModel addLocationModel = gson.fromJson(pickLocationJson, FavouriteLocationModel.class);
            txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
            txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            pickupLocationId = addLocationModel.getFavouriteLocationsId();
        }
/* Drop location chosen from favourites */
        if (destLocationJson != null && destLocationJson.length() > 0) {
            // Same as the pickup case: the favourite's id is kept so that tapping the destination
            // label removes it.
            Gson gson = new Gson();
            FavouriteLocationModel addLocationModel = gson.fromJson(destLocationJson, FavouriteLocationModel.class);
            txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
            txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            destinationLocationId = addLocationModel.getFavouriteLocationsId();
        }
        // The wallet text is set even though the label stays hidden until the wallet option is
        // chosen; the currency symbol comes from the stored app settings JSON.
        txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.getInstance().getRoundOffValue(walletBalance));
        txtWalletBalance.setTypeface(null, Typeface.BOLD);

    }

    /**
     * Cash mode hides every card control and the wallet balance; used at start-up and by the cash
     * radio button.
     */
    private void onCashFlowSelected() {
        paymentModeSelected = AppConstants.PAYMENT_CASH;
        rbtnCash.setChecked(true);
        rbtnCard.setChecked(false);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(false);
        txtEditCard.setClickable(false);
        txtAddCard.setVisibility(View.GONE);
        txtEditCard.setVisibility(View.GONE);
        viewEditCard.setVisibility(View.GONE);
        txtCardNumber.setVisibility(View.GONE);
        txtWalletBalance.setVisibility(View.GONE);
    }

    private void onCardFlowSelected() {


    }

    /**
     * The extras bundle must exist and carry pickUpLatitude, pickUpLongitude, destinationLatitude
     * and destinationLongitude as numeric strings; Double.valueOf throws on a missing or
     * non-numeric value such as an empty string.
     */
    private void getIntentData() {
        bundle = getIntent().getExtras();
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = Double.valueOf(bundle.getString("pickUpLatitude"));
        Logger.debug("pickuplatitude" + pickUpLatitude);
        pickUpLongitude = Double.valueOf(bundle.getString("pickUpLongitude"));

        // These are read as doubles with a 0.0 default, unlike the pickup and destination
        // coordinates, which arrive as strings.
        driverLat = bundle.getDouble("driverLocationLat", 0.0);
        driverLng = bundle.getDouble("driverLocationLng", 0.0);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0.0);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0.0);
        carId = bundle.getString("carId");
        // Both favourite JSON extras may be absent; setData then keeps the plain address text.
        pickLocationJson = bundle.getString("PickupLocationJson");
        destLocationJson = bundle.getString("DestLocationJson");
        destinationAddress = bundle.getString("destinationPlace");
        destinationLat = Double.valueOf(bundle.getString("destinationLatitude"));
        destinationLong = Double.valueOf(bundle.getString("destinationLongitude"));


    }

    /**
     * Binds the views and sets their starting visibility: the wallet balance, card divider,
     * applied-promo row and both estimate labels start hidden and appear only after a payment
     * choice or an estimate reply.
     */
    @Override
    public void initUI() {
        super.initUI();
        txtCarType = (TextView) findViewById(R.id.txt_car_type);
        txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
        txtPickup = (TextView) findViewById(R.id.txt_pickup);
        txtPickupValue = (TextView) findViewById(R.id.txt_pickup_value);
        txtDestination = (TextView) findViewById(R.id.txt_destination);
        txtDestinationValue = (TextView) findViewById(R.id.txt_destination_value);
        txtEstimatedCharges = (TextView) findViewById(R.id.txt_estimated_charges);
        txtEstimatedChargesText = (TextView) findViewById(R.id.txt_approx_fare_msg);
        txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
        imgCarType = (ImageView) findViewById(R.id.img_car_type);
        txtDummyView = (TextView) findViewById(R.id.txtDummyView);
        txtWalletBalance = (TextView) findViewById(R.id.txt_wallet_balance);
        txtWalletBalance.setVisibility(View.GONE);
        viewEditCard = (View) findViewById(R.id.view_line_below_edit);
        viewEditCard.setVisibility(View.GONE);

        lnLayoutDestination = (LinearLayout) findViewById(R.id.ln_layout_destination);
        rltApplyPromoCode = (RelativeLayout) findViewById(R.id.rlt_apply_promo_code);

        etPromoCode = (EditText) findViewById(R.id.et_promo_code);
        btnApplyPromoCode = (Button) findViewById(R.id.btn_apply);

        rltPromoCodeApplied = (RelativeLayout) findViewById(R.id.rlt_promo_code);
        rltPromoCodeApplied.setVisibility(View.GONE);

        txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
        txtPromoCodeDiscount = (TextView) findViewById(R.id.txt_promo_code_discount);
        imgRemovePromoCode = (ImageView) findViewById(R.id.img_remove_promo_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_booking);

        txtAddCard = (TextView) findViewById(R.id.txt_add_card);
        txtCardNumber = (TextView) findViewById(R.id.txt_card_number);

        txtEditCard = (TextView) findViewById(R.id.txt_edit_card);

        rbtnCard = (RadioButton) findViewById(R.id.rb_card);
        rbtnCash = (RadioButton) findViewById(R.id.rb_cash);
        rbtnWallet = (RadioButton) findViewById(R.id.rb_wallet);

        txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        // The estimate labels stay hidden until setChargesToTextView sees a fare above zero.
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);

        rootView = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        mainScrollView = (ScrollView) findViewById(R.id.scroll_confirm_booking);
        txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);

        btnConfirm.setTypeface(typefaceRegularRound, Typeface.BOLD);
        btnApplyPromoCode.setTypeface(typefaceRegularRound, Typeface.BOLD);
    }

    /**
     * Applies a destination returned by the picker. An address whose text equals the pickup text
     * is rejected with a dialog and zeroed coordinates, which alone make isValidDestination false
     * even though destinationAddress keeps the text. Any other address is shown and a new estimate
     * is requested for the new route.
     */
    public void setDestination(Double latitude, Double longitude, String address) {
        destinationLat = latitude;
        destinationLong = longitude;
        destinationAddress = address;
        if (!pickUpPlace.equals(destinationAddress)) {
            txtDestinationValue.setText(destinationAddress);
            callEstimateFareApi();
        } else {
            showDialog(activity.getResources().getString(R.string.same_source_destination));
            txtDestinationValue.setText("");
            destinationLat = 0.0;
            destinationLong = 0.0;
        }
    }

    /**
     * If destination is not selected then pass empty destination coordinates
     */
    private void callEstimateFareApi() {
        // The trimmed promo box text is sent with every estimate request, so an estimate after a
        // destination change re-checks any code still in the box; a blank box sends an empty code.
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
            estimateFareRequestModel.setPromoCode(etPromoCode.getText().toString().trim());
        } else {
            estimateFareRequestModel.setPromoCode("");
        }
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));
        // Example: (0.0, 0.0) sends two empty strings, while (12.5, 77.25) sends "12.5" and
        // "77.25" through String.valueOf. Only the exact pair of zeros counts as no destination.
        if (destinationLat == 0.0 && destinationLong == 0.0) {
            estimateFareRequestModel.setdLatitude("");
            estimateFareRequestModel.setdLongitude("");
        } else {
            estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
            estimateFareRequestModel.setdLongitude(String.valueOf(destinationLong));
        }
        // The reply is handled by EstimateFareApiCallResult; the task is kept in a field.
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity, new EstimateFareApiCallResult());
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);

    }

    /**
     * Parses an estimate reply into the fare, promo, currency, distance and card state and updates
     * the screen. A null reply is ignored without any feedback.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Estimate fare response Json" + result);
            if (result != null) {
                // A reply containing an HTML document header is treated as a server failure and
                // only a toast is shown.
                if (!result.contains("<!DOCTYPE html><html><head>")) {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                    responseParser.setToShowErrorDialog(true);

                    // A non-empty location-service message rejects the route: it is shown as a
                    // toast, the destination text and fare labels are cleared and the coordinates
                    // reset to 0.0, so booking and promo entry need a new destination.
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                        txtDestinationValue.setText("");
                        txtEstimatedCharges.setVisibility(View.GONE);
                        txtEstimatedChargesText.setVisibility(View.GONE);
                        destinationLat = 0.0;
                        destinationLong = 0.0;
                    } else {
                        estimateFareResponseModel = responseParser.getEstimateFareResponseModel(result);
                        if (estimateFareResponseModel != null) {

                            // Each reply overwrites these fields, so the booking uses the promo
                            // state and fares of the latest estimate.
                            isPromoCodeApplied = estimateFareResponseModel.isPromoCodeApplied();
                            promoCodeId = estimateFareResponseModel.getPromoCodeId();
                            currencyValue = estimateFareResponseModel.getCurrency();
                            distanceInMeters = estimateFareResponseModel.getDistanceInMeters();
                            estimateFareWithDiscount = estimateFareResponseModel.getEstimateFareWithDiscount();
                            estimateFareWithOutDiscount = estimateFareResponseModel.getEstimateFareWithoutDiscount();

                            promoCodeModel = estimateFareResponseModel.getPromoCodeModel();
                            // When the reply carries no promo model, discountAmount and
                            // promoCodeValue keep their earlier values.
                            if (promoCodeModel != null) {
                                discountAmount = promoCodeModel.getDiscount();
                                promoCodeValue = promoCodeModel.getPromoCode();
                            }
                            // Card details here come from prebookingResponseModel, not from the
                            // estimate reply, and the card preferences are synchronised on every
                            // estimate.
                            if (estimateFareResponseModel.isCardAvailable()) {
                                String cardNumber = prebookingResponseModel.getCardNumber();
                                String cardType = prebookingResponseModel.getCardType();
                                txtCardNumber.setText(prebookingResponseModel.getCardNumber());
                                setCardDetailsInPreference(cardNumber, cardType);
                            } else {
                                resetCardDetailsFromprefernce();
                            }

                            // Three cases: an accepted code shows the promo row and the charges; a
                            // code that was typed but not accepted gives an invalid-code toast and
                            // clears the box without refreshing the charges text; with no code the
                            // charges are shown directly.
                            if (isPromoCodeApplied) {
                                applyPromocode();
                            } else if (!isPromoCodeApplied && !TextUtils.isEmpty(etPromoCode.getText().toString())) {
                                displayLongToastMessage(activity.getString(R.string.invalid_promo_code));
                                etPromoCode.setText("");
                            } else {
                                setChargesToTextView();
                            }

                        }
                    }

                } else {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                }
            }
        }
    }

    /**
     * Opens the destination picker with the passenger's current position and the pickup
     * coordinates and text; the chosen place comes back through onActivityResult as
     * RESULT_GET_DESTINATION.
     */
    private class DestinationSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, SelectDestinationActivity.class);
            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
            // Only the latitude is checked; a null latitude sets both values to 0.0 before they go
            // into the intent.
            if (currentLat == null) {
                currentLong = 0.0;
                currentLat = 0.0;
            }
            i.putExtra("IS_DESTINATION", true);
            i.putExtra("IS_FROM_FARE_CALCULATOR", false);
            i.putExtra("latitude", currentLat);
            i.putExtra("longitude", currentLong);
            i.putExtra("pickup_latitude", pickUpLatitude);
            i.putExtra("pickup_longitude", pickUpLongitude);
            i.putExtra("pickup_place", pickUpPlace);
            activity.startActivityForResult(i, AppConstants.RESULT_GET_DESTINATION);
        }
    }

    private void calculateEstimatedCharges() {

        totalFare = 0;
        distanceInKM = 0;
        durationInMinute = 0;
        distanceInKM = 0;
        totalFare = 0;
        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
    }

    private void calculateRoute(Double srcLat, Double srcLng, Double destLat, Double destLng) {
        distanceInKM = 0;
        totalFare = 0;
        totalFareWithDiscount = 0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(srcLat, srcLng, destLat, destLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Gson gson = new Gson();
            try {
                DistanceResponseModel responseModel = gson.fromJson(result, DistanceResponseModel.class);
                if (!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS") && !responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    if (((ElementModel) ((RowsModel) responseModel.getRows().get(0)).getElements().get(0)).getStatus() != null && !((ElementModel) ((RowsModel) responseModel.getRows().get(0)).getElements().get(0)).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        for (int i = 0; i < ((RowsModel) responseModel.getRows().get(0)).getElements().size(); i++) {
                            distanceInMts = ((ElementModel) ((RowsModel) responseModel.getRows().get(0)).getElements().get(0)).getDistance().getValue();
                            double durationInSeconds = ((ElementModel) ((RowsModel) responseModel.getRows().get(0)).getElements().get(i)).getDuration().getValue();
                            durationInMinute = durationInMinute + durationInSeconds / 60;
                        }
                    } else {
                        displayToastMessage(activity.getResources().getString(R.string.error_occured));
                    }
                } else {
                    displayToastMessage(activity.getResources().getString(R.string.error_occured));
                }

            } catch (Exception e) {
            }
        }
    }

    private void calculateFare() {
        double tempDistanceMeters = distanceInMts;
        distanceInKM = 0;
        if (mFreeDistance > 0.0) {
            tempDistanceMeters = tempDistanceMeters - mFreeDistance;
            if (tempDistanceMeters < 0) {
                tempDistanceMeters = 0;
            }
        }

        distanceInKM = distanceInKM + (tempDistanceMeters / 1000);
        totalFare = mInitialFare + mBookingFee + (distanceInKM * mPerKm) + (durationInMinute * mPerMinute);
        //MinFare Check
        if (totalFare < mMinimumFare) {
            totalFareWithDiscount = mMinimumFare;
        } else {
            totalFareWithDiscount = totalFare;
        }
        estimateChargesWithoutPromo = totalFareWithDiscount;
        if (promoCodeResponseModel == null) {
            setChargesToTextView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        formatter = ApplicationController.getNumberFormatter();
    }

    /**
     * Used after a promo is removed: hides both estimate labels when the undiscounted fare is zero
     * or below, otherwise shows that fare formatted to two places with the approximate suffix.
     * Unlike setChargesToTextView it leaves the surge label as it is.
     */
    private void setChargesToTextViewWithoutDiscount() {
        if (estimateFareWithOutDiscount <= 0.0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else {
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + " : " + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount) + "(" + getString(R.string.fare_calculator_approx) + ")");
        }
    }

    /**
     * Chooses the booking path from the configured payment provider; when none of the three checks
     * matches, tapping confirm does nothing.
     */
    private void bookCar() {
        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
            StripeBookCarAction();
        } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
            CCAvenueBookCarAction();
        } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
            MobileMoneyBookCarAction();
        }
    }

    private void StripeBookCarAction() {
        // Stripe is the only gateway that needs a saved card when paying by card.
        genericBookCarAction(true, AppConstants.PAYMENT_GATEWAY_ID_STRIPE);
    }

    /**
     * No saved card is required on this path; the gateway id is what differs in the request.
     */
    private void CCAvenueBookCarAction() {
        genericBookCarAction(false, AppConstants.PAYMENT_GATEWAY_ID_CCAVENUE);
    }

    private void MobileMoneyBookCarAction() {
        genericBookCarAction(false, AppConstants.PAYMENT_GATEWAY_ID_MOBILE_MONEY);
    }

    /**
     * Validates and posts a booking. Checks run in order and the first failure stops the flow: no
     * saved card in card mode when isCardMandatory holds, an invalid destination, then a wallet
     * balance below the discounted estimate. Example: a wallet of 50 against a discounted estimate
     * of 80 opens the recharge prompt, while a balance of exactly 80 passes because the test is
     * strictly less than.
     */
    private void genericBookCarAction(Boolean isCardMandatory, int paymentGatewayId) {
        if (isCardMandatory && (paymentModeSelected == AppConstants.PAYMENT_CARD) && TextUtils.isEmpty(appPreferenceManager.getCreditCardNo())) {
            showActionDialog(getString(R.string.add_card_msg), true, getString(R.string.ok), getString(R.string.cancel), new AddCardListener(), new CancelDialogListener());
        } else if (!isValidDestination()) {
            displayToastMessage(getString(R.string.dest_enter_req));
        } else if ((paymentModeSelected == AppConstants.PAYMENT_WALLET) && walletBalance < estimateFareWithDiscount) {
            showActionDialog(getString(R.string.low_credit_wallet_msg), true, getString(R.string.recharge_now), getString(R.string.cancel), new rechargeNowClickListener(), new CancelDialogListener());
        } else {
            // A fresh BookACarModel is built on each attempt from the current fields and kept in a
            // field, so okListener can post it after the surge prompt.
            bookACarModel = new BookACarModel();
            bookACarModel.setRideLater(false);
            bookACarModel.setPaymentGatewayId(paymentGatewayId);
            Logger.debug("source lat and long" + pickUpLatitude + " " + pickUpLongitude + " " + destinationLat + " " + destinationLong);
            bookACarModel.setCarTypeId(carId);
            bookACarModel.setSourceAddress(pickUpPlace);
            bookACarModel.setsLatitude("" + pickUpLatitude);
            bookACarModel.setsLongitude("" + pickUpLongitude);
            bookACarModel.setDestinationAddress(destinationAddress);
            bookACarModel.setdLatitude("" + destinationLat);
            bookACarModel.setdLongitude("" + destinationLong);
            bookACarModel.setPaymentType(paymentModeSelected);
            // Promo fields are copied only when the last estimate reply carries a promo id;
            // otherwise the model keeps its defaults for them.
            if (estimateFareResponseModel != null && estimateFareResponseModel.getPromoCodeId() != null) {
                bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
                bookACarModel.setPromoCodeId(promoCodeId);
                bookACarModel.setPromoDiscount(discountAmount);
            }
            // Surge fields are sent whenever the reply has a non-empty surge id, even if the
            // multiplier is not above one.
            if (estimateFareResponseModel != null&&estimateFareResponseModel.getSurgePriceId()!=null&&!TextUtils.isEmpty(estimateFareResponseModel.getSurgePriceId())) {

                bookACarModel.setSurgePriceApplied(estimateFareResponseModel.isSurgePriceApplied());
                bookACarModel.setSurgePriceId(estimateFareResponseModel.getSurgePriceId());
                bookACarModel.setSurgePrice(estimateFareResponseModel.getSurgePrice());
            }

            bookACarModel.setDestinationFavouriteLocationsId(destinationLocationId);

            bookACarModel.setPickupFavouriteLocationsId(pickupLocationId);
            // Charges carry the undiscounted estimate and distance carries the reply's metres,
            // both through formatFigureToTwoPlaces. If formatting throws, distance stays empty and
            // an empty trip distance is stored.
            String distance = "";
            try {
                bookACarModel.setCharges("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
                distance = CommonUtils.formatFigureToTwoPlaces((distanceInMeters));
                bookACarModel.setDistance("" + distance);
            } catch (Exception e) {
            }
            appPreferenceManager.setTripDistance("" + distance);
            // A surge multiplier above one needs explicit consent: Yes posts the booking through
            // okListener, and No closes the activity through cancelDialogListener. Example: 1.5
            // shows the prompt, while 1.0 books at once.
            if (estimateFareResponseModel != null&&estimateFareResponseModel.getSurgePriceId()!=null&&estimateFareResponseModel.isSurgePriceApplied()&& estimateFareResponseModel.getSurgePrice()>1) {
                showActionDialog(String.format(activity.getString(R.string.msg_x_surge_applied), "" + estimateFareResponseModel.getSurgePrice()), false, activity.getString(R.string.yes), activity.getString(R.string.no), new okListener(), new cancelDialogListener());
            } else {
                callBookACarApi();
            }
        }
    }


    /**
     * One-button info dialog using the shared dialogDelegate with an empty action, so closing it
     * starts no follow-up request.
     */
    private void showDialog(String message) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, "", dialogDelegate);
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(true);
    }

    /**
     * Fetches the unpaid-trip details for the CCAvenue provider with a progress bar;
     * PendingPaymentApiCallResult decides whether to leave for the payment screen.
     */
    public void callPendingPaymentApiTask() {
        if (activity != null) {

            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity, new PendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    /**
     * Removes this activity from the app's activity stack and clears that stack before switching,
     * then passes the raw reply JSON to PendingPaymentActivity under
     * PENDING_PAYMENT_RESPONSE_DETAILS.
     */
    private void goToPendingPayment(String pendingPaymentResponseModel) {
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }
        Bundle b = new Bundle();
        b.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseModel);
        switchToActivity(activity, PendingPaymentActivity.class, b);
    }

    /**
     * Navigates only when the reply has both the pending-payment and CCAvenue details and a tour
     * id that is non-empty and not "-1" after trimming. A parsed reply without such a tour id
     * leaves the screen unchanged, and a reply missing either block shows a long toast.
     */
    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));

            } else {
                PendingPaymentResponseModel pendingPaymentDetailsModel = responseParser.getPendingPaymentResponseModel(result);

                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null && pendingPaymentDetailsModel.getCcAvenueDetails() != null) {
                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())&&!pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToPendingPayment(result);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Mobile-money counterpart of callPendingPaymentApiTask, with its own request and result
     * handler.
     */
    public void callMobileMoneyPendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getMobileMoneyPendingPaymentApiTask(activity, new MobileMoneyPendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    /**
     * Same stack clearing as goToPendingPayment, but opens MobileMoneyPendingPaymentActivity.
     */
    private void goToMobileMoneyPendingPayment(String pendingPaymentResponseModel) {
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }
        Bundle b = new Bundle();
        b.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseModel);
        switchToActivity(activity, MobileMoneyPendingPaymentActivity.class, b);
    }

    /**
     * Same tour-id rule as PendingPaymentApiCallResult, but only the pending-payment details block
     * is required.
     */
    private class MobileMoneyPendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));

            } else {
                MobileMoneyPendingPaymentResponseModel pendingPaymentDetailsModel = responseParser.getMobileMoneyPendingPaymentResponseModel(result);

                if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null) {
                    if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())&&!pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToMobileMoneyPendingPayment(result);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Posts bookACarModel and initialises the socket helper at once, before the reply arrives; the
     * reply is handled by BookACarApiResult.
     */
    private void callBookACarApi() {
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel, activity, new BookACarApiResult(), false);
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);

        SocketHelper.getInstance(activity).initSocketHelper();
    }


    /**
     * Handles the booking reply. A null reply is ignored, an HTML page gives a generic toast, and
     * a non-empty location-service message is shown as a toast while the screen stays open.
     */
    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                if (!result.contains("<!DOCTYPE html><html><head>")) {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                    responseParser.setToShowErrorDialog(true);
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                    } else {

                        BookingResponseModel messageModel = responseParser.getBookingResponseModel(result);

                        // On SUCCESS the socket is initialised again, the new booking and the
                        // in-progress state are broadcast, the global job flags are reset, the
                        // tour id is stored globally and in preferences, and this screen closes.
                        if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                            SocketHelper.getInstance(activity).initSocketHelper();
                            sendPassengerBookingBroadcast();
                            sendPassengerRequestInProgressBroadcast();
                            ApplicationController.IS_JOB_ACCEPTED = false;
                            ApplicationController.IS_JOB_STARTED = false;
                            ApplicationController.CURRENT_TOUR_ID = messageModel.getTourId();

                            appPreferenceManager.setTourId(messageModel.getTourId());

                            finish();
                        }
                        else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                            // A business error disconnects the socket. The pending-payment status
                            // code gives a non-cancelable dialog whose "pending payment" action
                            // makes DialogDelegate fetch the unpaid trip; other codes give a
                            // cancelable dialog with no action. Any other reply type changes
                            // nothing on screen.
                            SocketHelper.getInstance(activity).dissconnectSocket();
                            if (messageModel.getStatusCode() == AppConstants.PENDING_PAYMENT_STATUS_CODE) {
                                showDialog(messageModel.getMessages(), "pending payment", false);
                            } else {
                                showDialog(messageModel.getMessages(), "", true);
                            }
                        }

                    }
                } else {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));

                }
            }
        }
    }

    /**
     * The confirm button hands off to bookCar.
     */
    private class BookingConfirmOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            bookCar();
        }
    }

    /**
     * Shows the accepted code and its discount in place of the entry row, then refreshes the
     * charges. It reads promoCodeModel from the same estimate reply, so that reply must carry a
     * promo model.
     */
    private void applyPromocode() {
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);
        txtPromoCodeValue.setText("" + promoCodeValue);
        DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
        otherSymbolsPromo.setDecimalSeparator('.');
        // The "0" pattern rounds to a whole number using DecimalFormat's default half-even mode:
        // 12.5 gives "12", 13.5 gives "14" and 7.25 gives "7".
        DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
        String amountPromo = decimalFormatPromo.format(discountAmount);

        // Mode "2" is shown as an amount after the reply's currency, for example the currency
        // followed by "20 discount"; any other mode is shown as a percentage, for example "15%
        // discount" for a discount of 15.
        if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
            txtPromoCodeDiscount.setText(estimateFareResponseModel.getCurrency() + " " + amountPromo + " " + activity.getResources().getString(R.string.discount));
        } else {
            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% " + activity.getResources().getString(R.string.discount));
        }
        setChargesToTextView();
    }

    /**
     * Clears the code locally without a new estimate: the discounted fare is set back to the
     * undiscounted one, so the wallet check and a later booking use the full fare, and the promo
     * id and discount are cleared.
     */
    private class RemovePromoCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etPromoCode.setText("");
            txtPromoCodeValue.setText("");
            rltPromoCodeApplied.setVisibility(View.GONE);
            rltApplyPromoCode.setVisibility(View.VISIBLE);

            promoCodeValue = null;
            promoCodeId = null;
            isPromoCodeApplied = false;
            discountAmount = 0.00;
            estimateFareWithDiscount = estimateFareWithOutDiscount;
            setChargesToTextViewWithoutDiscount();
        }
    }

    /**
     * A code can only be applied once a valid destination exists. It is checked by a fresh
     * estimate request that reads the box text; EstimateFareApiCallResult then shows the applied
     * row or the invalid-code toast.
     */
    private class ApplyPromoCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (!isValidDestination()) {
                displayToastMessage(getString(R.string.select_destination_promocode));
            } else {
                if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {

                    callEstimateFareApi();
                    hideKeyboard(rltApplyPromoCode);
                } else {
                    displayToastMessage(getString(R.string.please_enter_promo_code));
                }
            }
        }
    }

    /**
     * Broadcasts the new booking with driver coordinates of -1.0, the pickup as source and status
     * "new", serialised with Gson under PASSENGER_CURRENT_BOOKING_JSON.
     */
    private void sendPassengerBookingBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.lanritro.passenger.PassengerCurrentBookingBrodcast");
        DriverLocationModel driverLocationModel = new DriverLocationModel();
        driverLocationModel.setLatitude(-1.0);
        driverLocationModel.setLongitude(-1.0);
        driverLocationModel.setSlatitude(pickUpLatitude);
        driverLocationModel.setSlongitude(pickUpLongitude);
        driverLocationModel.setStatus("new");
        String bookingjson = new Gson().toJson(driverLocationModel);
        intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", bookingjson);
        activity.sendBroadcast(intent);
    }

    /**
     * An action-only broadcast with no extras.
     */
    private void sendPassengerRequestInProgressBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.lanritro.passenger.RequestProcessBroadcastReceiver");
        activity.sendBroadcast(intent);
    }


    /**
     * Info dialog whose action string is handed back to a new DialogDelegate through
     * setCommunication; "pending payment" is the one action that DialogDelegate acts on.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Only the latest two-button dialog is kept in twoButtonActionDialog, which dismissDialog and
     * both cancel listeners close.
     */
    private void showActionDialog(String message, boolean cancelable, String okMsg, String cancelMsg, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg, cancelMsg, message, okListener, cancelListener);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(cancelable);
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker, card or credit screen leaves the
     * state unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AppConstants.RESULT_GET_DESTINATION: {
                    // Missing coordinates default to 0.0, which setDestination stores and which
                    // then fail isValidDestination.
                    setDestination(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0), data.getStringExtra("ADDRESS"));
                }
                break;
                case AppConstants.ADD_CARD_RESULT: {
                    // The card number, expiry, CVV and token come back from the card screen; card
                    // mode is selected straight away while the add-card request is still running.
                    if (data != null && data.hasExtra("CARD_NUMBER")) {
                        cardDetailsModel = new CardDetailsModel();
                        cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
                        cardDetailsModel.setCardType("");
                        cardNumber = data.getStringExtra("CARD_NUMBER");
                        validTillMonth = data.getStringExtra("MONTH");
                        validTillYear = data.getStringExtra("YEAR");
                        cardCVV = data.getStringExtra("CVV");
                        stripeToken = data.getStringExtra("TOKEN");
                        callAddCardApi();
                        paymentModeSelected = AppConstants.PAYMENT_CARD;
                    }
                }
                break;
                case AppConstants.LOW_CREDIT_UPDATE: {
                    // After a recharge the balance is fetched again so the wallet check uses the
                    // new amount.
                    creditApiCall();
                }
                default:
                    break;
            }
        }

    }

    /**
     * Sends the card number and token received from the card screen; AddCardDetailsApiResult reads
     * the cardNumber field again when the reply arrives.
     */
    public void callAddCardApi() {
        cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setToken(stripeToken);
        ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest.addCardDetailsToServerApiTask(cardDetailsModel, activity, new AddCardDetailsApiResult());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    /**
     * On a reply whose type is "Success", compared without case, shows the formatted card, records
     * it in preferences with an empty card type, swaps the add link for edit and shows the server
     * messages. Any other reply leaves the screen unchanged.
     */
    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Logger.debug("Response: " + result);
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("Success")) {
                txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));

                appPreferenceManager.setCardType("");
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(cardNumber);
                appPreferenceManager.setFormattedCardNumber(cardNumber);
                txtEditCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.GONE);
                // Example: the messages "Card saved" and "Default updated" build "Card
                // saved,Default updated," and the trim below leaves "Card saved,Default updated";
                // an empty message array leaves an empty string.
                String message = "";
                for (String msg : messageModel.getMessages()) {
                    message += msg + ",";
                }
                // Drop the trailing separator
                if (message.lastIndexOf(',') != -1) {
                    message = message.substring(0, message.lastIndexOf(','));
                }
                showDialog(message, "", true);

            }
        }


    }

    /**
     * Refreshes the credit balance; the reply goes to PassengerRatingApiResult.
     */
    private void creditApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerRatingApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Stores the raw credit JSON and the balance rounded up to a whole number, updates the wallet
     * text and broadcasts the change. Example: a credit of 42.1 becomes 43, so the next wallet
     * check compares against 43.
     */
    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Gson gson = new Gson();
            CreditModel creditModel = gson.fromJson(result, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(result);
                int balTemp = (int) Math.ceil(creditModel.getCredit());
                appPreferenceManager.setCreditBalance("" + balTemp);
                walletBalance = balTemp;
                txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.getInstance().getRoundOffValue(balTemp));
                Intent intent = new Intent();
                intent.setAction("com.lanritro.passenger.CreditUpdateBrodcast");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * The card radio button switches the screen to card mode.
     */
    private class rbtnCardOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            setUIForCardSelected();

        }
    }


    private void showDialog(boolean cancelable) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.yes), getString(R.string.no), getString(R.string.confirm_booking_msg), new okListener(), new CancelDialogListener());
        twoButtonActionDialog.setCancelable(cancelable);
        twoButtonActionDialog.show();
    }

    /**
     * Closes the tracked two-button dialog only if it is showing.
     */
    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }


    /**
     * Yes on the surge prompt: closes it and posts the bookACarModel already built by
     * genericBookCarAction.
     */
    private class okListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismissDialog();
            callBookACarApi();
        }
    }

    /**
     * Opens the credit screen; its RESULT_OK comes back as LOW_CREDIT_UPDATE and triggers
     * creditApiCall.
     */
    private class rechargeNowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, CreditSelectActivity.class);
            startActivityForResult(intent, AppConstants.LOW_CREDIT_UPDATE);
            dismissDialog();
        }
    }

    /**
     * Closes the dialog and keeps this screen open.
     */
    private class CancelDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
        }
    }

    /**
     * Differs from CancelDialogListener by also finishing the activity, and only when the dialog
     * was showing; used for No on the surge prompt.
     */
    private class cancelDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
                finish();
            }
        }
    }

    /**
     * Toggles the destination favourite. It needs a valid destination; an existing favourite id is
     * deleted, otherwise the add dialog opens with the destination address, its coordinates and an
     * empty place id.
     */
    private class addDestinationLocationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!isValidDestination()) {
                CommonUtils.showToast(activity, getString((R.string.please_select_destination_location)));
            } else {
                if (destinationLocationId != null && destinationLocationId.length() > 0) {
                    deleteLocationsApiCall(destinationLocationId, "destination");
                } else {
                    addLocationModel = new AddLocationModel();
                    addLocationModel.setFavouriteAddress(destinationAddress);
                    addLocationModel.setFavouriteLatitude(destinationLat);
                    addLocationModel.setFavouriteLongitude(destinationLong);
                    addLocationModel.setFavouritePlaceId("");
                    // Set before the dialog opens so the add reply updates the destination side.
                    isSource = false;
                    addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                    addUpdateLocationDialog.show();
                }
            }

        }
    }

    /**
     * Pickup counterpart of addDestinationLocationListener, without the validity check, since the
     * pickup is set from the intent.
     */
    private class addSourceLocationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (pickupLocationId != null && pickupLocationId.length() > 0) {
                deleteLocationsApiCall(pickupLocationId, "source");
            } else {
                addLocationModel = new AddLocationModel();
                addLocationModel.setFavouriteAddress(pickUpPlace);
                addLocationModel.setFavouriteLatitude(pickUpLatitude);
                addLocationModel.setFavouriteLongitude(pickUpLongitude);
                addLocationModel.setFavouritePlaceId("");
                isSource = true;
                addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                addUpdateLocationDialog.show();
            }


        }
    }

    /**
     * Public entry that posts a location to add; the reply handler renders the addLocationModel
     * field set when the dialog opened, not this parameter.
     */
    public void addLocation(AddLocationModel addLocationModel) {
        AddLocationApiTask(addLocationModel);
    }

    /**
     * Posts the location with a progress message taken from R.string.wait.
     */
    private void AddLocationApiTask(AddLocationModel addLocationModel) {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.addLocationApiTask(activity, new AddLocationApiCallResult(), addLocationModel);
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * Any parsed reply counts as success: the chosen side gets the favourite icon, its nickname in
     * bold above the address, a toast with the server message and the new favourite id. A null
     * parse result changes nothing.
     */
    private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(result);
            if (addLocationResponseModel != null) {
                if (isSource) {
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    pickupLocationId = addLocationResponseModel.getFavouriteLocationsId();
                } else {
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B><br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    destinationLocationId = addLocationResponseModel.getFavouriteLocationsId();
                }

            }


        }
    }

    /**
     * Deletes a favourite; action is "source" for the pickup and anything else means the
     * destination.
     */
    private void deleteLocationsApiCall(String locationsId, String action) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.removeLocationsApiTask(activity, locationsId, new deleteLocationsApiResult(action));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {
        String action;

        deleteLocationsApiResult(String action) {
            this.action = action;
        }

        @Override
        public void apiCallResult(String result) {
            // A parsed reply is treated as success and its first message is toasted; the side
            // reverts to the outline icon and its plain address, and the empty id makes the next
            // tap add it again.
            final MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null) {
                Toast.makeText(activity, messageModel.getMessages()[0], Toast.LENGTH_LONG).show();
                if (action.equalsIgnoreCase("source")) {
                    pickupLocationId = "";
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top, 0, 0, 0);
                    txtPickupValue.setText(pickUpPlace);
                } else {
                    destinationLocationId = "";
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav_top, 0, 0, 0);
                    txtDestinationValue.setText(destinationAddress);
                }
            }
        }
    }

    private class AddCardDelegate implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {

            AddCardResponseModel addCardResponseModel = gson.fromJson(result, AddCardResponseModel.class);
            if (addCardResponseModel != null && (addCardResponseModel.getMessage().equalsIgnoreCase("Card added successfully.") || addCardResponseModel.isCardAvailable())) {
                cardDetailsModel = new CardDetailsModel();
                cardDetailsModel.setCardNumber(addCardResponseModel.getCardNumber());
                cardDetailsModel.setCardType(addCardResponseModel.getCardType());
                txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                txtEditCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.GONE);

                paymentModeSelected = AppConstants.PAYMENT_CARD;
                appPreferenceManager.setCardType(addCardResponseModel.getCardType());
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(addCardResponseModel.getCardNumber());
                appPreferenceManager.setFormattedCardNumber(addCardResponseModel.getCardNumber());


            }

        }
    }


    /**
     * The cash radio button reapplies the cash defaults.
     */
    private class rbtnCashOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            onCashFlowSelected();
        }
    }

    /**
     * Wallet mode hides the card details and shows the wallet balance; the card links are made
     * clickable but stay hidden.
     */
    private class rbtnWalletOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            paymentModeSelected = AppConstants.PAYMENT_WALLET;
            rbtnCash.setChecked(false);
            rbtnCard.setChecked(false);
            rbtnWallet.setChecked(true);
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
            viewEditCard.setVisibility(View.GONE);
            txtCardNumber.setVisibility(View.GONE);
            txtWalletBalance.setVisibility(View.VISIBLE);
        }
    }

    private class AddCardListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Opens the card screen only after a prebooking response with a publishable key has
            // arrived.
            if (prebookingResponseModel != null) {
                // Closes any open two-button dialog, such as the add-card prompt from
                // genericBookCarAction, before leaving the screen.
                if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                    twoButtonActionDialog.dismiss();
                }
                // The card screen also receives the saved card number from the prebooking reply;
                // its result returns as ADD_CARD_RESULT.
                if (prebookingResponseModel.getPkKey() != null) {
                    Intent intent = new Intent(activity, AddStripeCardActivity.class);
                    intent.putExtra("ISCARD", true);
                    intent.putExtra("cardNumber", prebookingResponseModel.getCardNumber());
                    intent.putExtra("STRIPE_PUBLISHABLE_KEY", prebookingResponseModel.getPkKey());
                    startActivityForResult(intent, AppConstants.ADD_CARD_RESULT);
                }
            }
        }
    }


    /**
     * Stores the prebooking reply, which later gates the card screen and supplies card details to
     * estimate replies.
     */
    private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("Prebooking response :" + result);

            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                prebookingResponseModel = responseParser.getPreBookingResponseModel(result);
                if (prebookingResponseModel == null) {
                    Logger.debug("Returning back as prebooking not called");
                } else {
                    // An unpaid earlier trip sends the passenger to the provider's pending-payment
                    // flow and leaves the card preferences as they were; for other providers
                    // nothing happens on this branch. A paid state synchronises the saved card
                    // preferences with the reply.
                    if (!prebookingResponseModel.isPaymentPaid()) {
                        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                            callPendingPaymentApiTask();
                        } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
                            callMobileMoneyPendingPaymentApiTask();
                        }
                    } else {
                        if (prebookingResponseModel.isCardAvailable()) {
                            String cardNumber = prebookingResponseModel.getCardNumber();
                            String cardType = prebookingResponseModel.getCardType();
                            txtCardNumber.setText(prebookingResponseModel.getCardNumber());
                            setCardDetailsInPreference(cardNumber, cardType);
                        } else {
                            resetCardDetailsFromprefernce();
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the four card preferences in step; getCreditCardNo feeds the saved-card check in
     * genericBookCarAction and the card row in setUIForCardSelected.
     */
    public void setCardDetailsInPreference(String cardNumber, String cardType) {
        appPreferenceManager.setCardType(cardType);
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardNumber);
        appPreferenceManager.setFormattedCardNumber(cardNumber);
    }

    /**
     * Clears the same four preferences, so the saved-card check in genericBookCarAction sees an
     * empty number.
     */
    public void resetCardDetailsFromprefernce() {
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(false);
        appPreferenceManager.setCreditCardNo("");
        appPreferenceManager.setFormattedCardNumber("");
    }



    /**
     * Receives the action string from CommonInfoDialog; the match is case-sensitive and must equal
     * the literal passed in BookACarApiResult.
     */
    public class DialogDelegate implements CommunicationInterface {


        public DialogDelegate() {

        }

        @Override
        public void setCommunication(String result) {
            if (result.equals("pending payment")) {
                if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                    callPendingPaymentApiTask();
                } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
                    callMobileMoneyPendingPaymentApiTask();
                }
            }
        }
    }

    private void callAppSettingsApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.callAppSettingsApiTask(this, new AppSettingsApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }


    private class AppSettingsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                } else {
                    appSettingsModel = responseParser.getAppSettingsModel(result);
                    Logger.debug("json" + result);
                    if (appSettingsModel != null) {
                        appPreferenceManager.setAppSettingsData(result);
                        setUIForCardSelected();
                    }
                }
            }

        }
    }


    /**
     * Card mode. The card rows are updated only when isStripeAsPaymentProvider holds: a saved
     * number shows the formatted card with edit controls and scrolls to the dummy view, otherwise
     * the add link shows. INVISIBLE keeps the layout space, unlike the GONE used elsewhere. For
     * other providers only the radio state and the mode change.
     */
    void setUIForCardSelected() {
        paymentModeSelected = AppConstants.PAYMENT_CARD;
        rbtnCash.setChecked(false);
        rbtnCard.setChecked(true);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(true);
        txtEditCard.setClickable(true);
        txtWalletBalance.setVisibility(View.GONE);
        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
                if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager.getCreditCardNo().length() > 0) {
                    txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
                    txtCardNumber.setVisibility(View.VISIBLE);
                    txtEditCard.setVisibility(View.VISIBLE);
                    viewEditCard.setVisibility(View.VISIBLE);
                    txtAddCard.setVisibility(View.INVISIBLE);
                    txtDummyView.requestFocus();
                    mainScrollView.scrollTo(0, txtDummyView.getBottom());
                } else {
                    txtAddCard.setVisibility(View.VISIBLE);
                    txtCardNumber.setVisibility(View.INVISIBLE);
                    txtEditCard.setVisibility(View.INVISIBLE);
                    viewEditCard.setVisibility(View.INVISIBLE);
                    Logger.debug("Scrolling view ");
                }
        }
    }

    /**
     * Maps car ids "1" to "5", after trimming, to an image and a name; id "4" also relabels the
     * caption as a service type. Any other id leaves the layout defaults.
     */
    private void setCarTypes(String carId) {
        if (carId.trim().equals("1")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_1);
            txtCarTypeValue.setText(getString(R.string.cartype_1));
        } else if (carId.trim().equals("2")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_2);
            txtCarTypeValue.setText(getString(R.string.cartype_2));
        } else if (carId.trim().equals("3")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_3);
            txtCarTypeValue.setText(getString(R.string.cartype_3));
        } else if (carId.trim().equals("4")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_4);
            txtCarTypeValue.setText(getString(R.string.cartype_4));
            txtCarType.setText(getString(R.string.service_type));

        } else if (carId.trim().equals("5")) {
            imgCarType.setImageResource(R.drawable.img_confirm_book_vehicle_type_5);
            txtCarTypeValue.setText(getString(R.string.cartype_5));
        }
    }

    /**
     * A destination is valid only when the address is non-empty, differs from the not-defined and
     * unknown-location texts ignoring case, and neither coordinate is 0. Example: an address with
     * latitude 0 and a non-zero longitude is still invalid.
     */
    private boolean isValidDestination() {
        return !(destinationAddress == null || destinationAddress.equalsIgnoreCase("") || destinationAddress.equalsIgnoreCase(getString(R.string.not_defined)) || destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location))) && destinationLat != 0 && destinationLong != 0;
    }

    /**
     * Shows the discounted fare when the undiscounted one is above zero.
     * estimateFareWithOutDiscount is only set from an estimate reply, so a positive value means
     * estimateFareResponseModel is present. The surge label is hidden first and shown only for a
     * multiplier above one, for example 1.5.
     */
    private void setChargesToTextView() {
        if (estimateFareWithOutDiscount <= 0.0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else {
            txtSurgePrice.setVisibility(View.GONE);
            if (estimateFareResponseModel.isSurgePriceApplied() && estimateFareResponseModel.getSurgePrice()!=null&&estimateFareResponseModel.getSurgePrice() > 1) {

                txtSurgePrice.setVisibility(View.VISIBLE);
                txtSurgePrice.setText(String.format(activity.getString(R.string.x_surge_applied), "" + estimateFareResponseModel.getSurgePrice()));
            }
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + ": " + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " +  CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount) + "(" + getString(R.string.fare_calculator_approx) + ")");
        }

    }

    /**
     * Requests the prebooking state; PrebookingApiCallResult handles the reply.
     */
    public void callPrebookingApi() {

        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.callPrebookingApiTask(activity, new PrebookingApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }


}
