/*
 * Confirms a scheduled (ride-later) booking. It reads pickup, destination and car type from the
 * launching intent, then asks the server for prebooking details and a fare estimate. The passenger
 * then picks a time, payment mode, promo code and favourite locations. Each server call is an
 * ApiCallAsyncTask whose inner-class delegate writes its result into shared fields such as
 * estimateFareResponseModel, prebookingResponseModel and the fare and promo doubles, which later
 * steps read. Booking runs through bookCar, then provider-specific checks in genericBookCarAction,
 * a yes/no confirmation, an optional surge confirmation and finally callBookACarApi, while unpaid
 * trips send the user to a pending-payment screen instead.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.AddUpdateLocationDialog;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.DateTimeDialog;
import com.lanritro.dialogs.TwoButtonActionDialog;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.AddLocationResponseModel;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.BookACarModel;
import com.lanritro.model.BookingResponseModel;
import com.lanritro.model.CardDetailsModel;
import com.lanritro.model.ClientTokenModelResponse;
import com.lanritro.model.CreditModel;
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

public class ConfirmLaterBookingActivity extends AbstractFragmentActivity implements AppConstants {
    /**
     * Request codes matched in onActivityResult: this one for the card screen, the next for the
     * destination picker, the last for a credit refresh.
     */
    private final static int ADD_CARD_NUMBER_NONCE_REQUEST_CODE = 9191;
    private final int SELECT_DESSTINATION_REQUEST = 1234;
    private final int CREDIT_REFRESH_CODE = 22222;
    private View view;
    private View viewEditCard;
    private TextView txtPickup, txtPickupValue, txtDestination, txtPromoCode, txtDestinationValue, txtEstimatedCharges,
            txtEstimatedChargesText, txtPromoCodeValue, txtPromoCodeDiscount, txtCardNumber, txtEditCard,
            txtAddCard, txtWalletBalance, txtSurgePrice, txtCarType, txtCarTypeValue;

    private Button btnConfirm, btnApplyPromoCode;
    private ImageView imgCarType, imgRemovePromoCode;
    private LinearLayout lnLayoutDestination;
    private AddUpdateLocationDialog addUpdateLocationDialog;
    private ApiCallAsyncTask tokenApiCallAsyncTask;
    private ClientTokenModelResponse clientTokenModelResponse;
    private Bundle bundle;
    private String pickUpPlace, dateTimeVal, carId, destinationPlace, currencyValue, validTillYear, validTillMonth, cardCVV;
    private RadioButton rbtnCash, rbtnCard, rbtnWallet;
    /**
     * Fare state filled mainly by EstimateFareApiCallResult. estimateFareWithOutDiscount decides
     * whether any charge is shown and is the figure sent as charges. estimateFareWithDiscount is
     * the figure the wallet balance is checked against.
     */
    private double mBookingFee, mMinimumFare, mFreeDistance, mPerKm, mPerMinute, mCancellationCharges, mInitialFare, mDiscount, distanceInKM, distanceInMeters,
            distanceInMts, totalFare, durationInMinute, estimateFareWithOutDiscount, estimateFareWithDiscount, totalFareWithDiscount, estimateChargesWithoutPromo, discountAmount;
    private boolean isFixedFare, isPromoCodeApplied, isPaymentPaid;
    /**
     * Coordinates are boxed Doubles. A destinationLat and destinationLong of 0.0 mean no usable
     * destination, which both callEstimateFareApi and isValidDestination test.
     */
    private Double pickUpLatitude, pickUpLongitude, driverLat = 0.0, driverLng = 0.0, currentLat, currentLong, destinationLat = 0.0, destinationLong = 0.0;
    private RelativeLayout rltPromoCodeApplied, rltApplyPromoCode;
    private EditText etDateTime, etPromoCode;
    private CardDetailsModel cardDetailsModel, preBookingCardDetailsModel;
    private String cardNumber, stripeToken;
    /**
     * One of PAYMENT_CASH, PAYMENT_CARD or PAYMENT_WALLET. It starts as cash through
     * onCashFlowSelected and is sent as the booking's payment type.
     */
    private int paymentModeSelected;
    private TwoButtonActionDialog twoButtonActionDialog;
    private PreBookingResponseModel prebookingResponseModel;
    private ApiCallAsyncTask bookACarApiCallAsyncTask;
    private AppSettingsModel appSettingsModel;
    private EstimateFareResponseModel estimateFareResponseModel;
    private Activity activity;
    private BookACarModel bookACarModel;
    private Double receiverLat, receiverLng;
    private PromoCodeModel promoCodeModel;
    private String promoCodeValue, promoCodeId;
    private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute, apiCallAsyncTaskEstimateFare;
    private double walletBalance;
    private DecimalFormat decimalFormat;
    private String nonce = "";
    private boolean isOldCard = true;
    private PromoCodeResponseModel promoCodeResponseModel;
    private AddLocationModel addLocationModel;
    private NumberFormat formatter;
    /**
     * Tells AddLocationApiCallResult whether the pending favourite is the pickup (true) or the
     * destination (false). The two add-location listeners set it just before their dialog opens.
     */
    private boolean isSource = true;
    /**
     * A favourite id is non-empty while the matching address is saved as a favourite. The pickup
     * and destination listeners use it to choose between deleting and adding.
     */
    private String pickLocationJson, destLocationJson, pickupLocationId, destinationAddress, destinationLocationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_later_booking);

        activity = this;

        // Locale.US symbols keep the decimal separator a dot whatever the device locale is.
        final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        formatter = ApplicationController.getNumberFormatter();
        // Order matters here. Views must be bound before onCashFlowSelected touches them, and
        // intent data must be read before setData and both API calls, which use carId, coordinates
        // and addresses. The prebooking and estimate requests then run independently of each
        // other.
        initUI();
        onCashFlowSelected();
        setListeners();
        getIntentData();
        setData();
        setStatusBar();
        callPrebookingApi();
        callEstimateFareApi();

    }

    private void setListeners() {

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
        etDateTime.setOnClickListener(new dateTimeInputListener());
        txtPickup.setOnClickListener(new addSourceLocationListener());
        // A view keeps one click listener, so this replaces the DestinationSelectListener set on
        // txtDestination above. That label toggles the destination favourite, while the layout and
        // the value text still open the picker.
        txtDestination.setOnClickListener(new addDestinationLocationListener());
    }

    private void setData() {
        if (!TextUtils.isEmpty(carId)) {
            setCarTypes(carId);
        }

        txtPickupValue.setText(pickUpPlace);

        if (!TextUtils.isEmpty(destinationAddress)) {
            txtDestinationValue.setText(destinationAddress);
        }

        // With CCAvenue or Mobile Money no saved card is used on this screen, so the add and edit
        // card links are hidden and not clickable.
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity) || PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
            txtAddCard.setClickable(false);
            txtEditCard.setClickable(false);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
        } else {
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
        }

        // An unset or empty stored balance counts as 0. Otherwise the string must parse as a
        // double, or parseDouble throws NumberFormatException.
        if (appPreferenceManager.getCreditBalance() == null || appPreferenceManager.getCreditBalance().equalsIgnoreCase("")) {
            walletBalance = 0;
        } else {
            // Rounded through CommonUtils before it is shown and before the wallet comparison in
            // genericBookCarAction.
            walletBalance = CommonUtils.getInstance().getRoundOffValue(Double.parseDouble(appPreferenceManager.getCreditBalance()));
        }

        // A pickup passed in as a favourite replaces the plain address with its bold nickname
        // above the address and switches to the filled favourite icon. Its id is kept so that a
        // tap on txtPickup deletes it.
        if (pickLocationJson != null && pickLocationJson.length() > 0) {
            FavouriteLocationModel addLocationModel = new Gson().fromJson(pickLocationJson, FavouriteLocationModel.class);
            txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
            txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            pickupLocationId = addLocationModel.getFavouriteLocationsId();

        }

        // Same handling for a destination favourite; its id lets addDestinationLocationListener
        // delete it.
        if (destLocationJson != null && destLocationJson.length() > 0) {
            FavouriteLocationModel addLocationModel = new Gson().fromJson(destLocationJson, FavouriteLocationModel.class);
            txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
            txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
            destinationLocationId = addLocationModel.getFavouriteLocationsId();

        }

        // Shows the trimmed currency symbol, a space and the rounded balance. The view stays
        // hidden until the wallet option is chosen.
        txtWalletBalance.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + " " + CommonUtils.getInstance().getRoundOffValue(walletBalance));
        txtWalletBalance.setTypeface(null, Typeface.BOLD);
    }

    private void callEstimateFareApi() {

        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();

        // A blank or whitespace-only promo field sends an empty code, so the server estimates
        // without a discount. A filled field is how ApplyPromoCodeClickListener has the server
        // check a code.
        if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
            estimateFareRequestModel.setPromoCode(etPromoCode.getText().toString().trim());
        } else {
            estimateFareRequestModel.setPromoCode("");
        }

        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));

        // Only when both coordinates are exactly 0.0 is the destination sent as empty strings,
        // letting the estimate run with a pickup alone.
        if (destinationLat == 0.0 && destinationLong == 0.0) {
            estimateFareRequestModel.setdLatitude("");
            estimateFareRequestModel.setdLongitude("");
        } else {
            estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
            estimateFareRequestModel.setdLongitude(String.valueOf(destinationLong));
        }

        // EstimateFareApiCallResult handles the response and replaces every fare and promo field
        // from it.
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity, new EstimateFareApiCallResult());
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);

    }

    /**
     * Selects cash, the default set in onCreate, and hides every card and wallet widget because
     * neither applies to cash.
     */
    private void onCashFlowSelected() {
        paymentModeSelected = PAYMENT_CASH;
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

    /**
     * The extras must exist and must carry the pickup and destination coordinates as numeric
     * strings. Double.valueOf throws on a null or non-numeric string, which stops the screen
     * inside onCreate. Driver and current-location doubles fall back to 0.0 when absent.
     */
    private void getIntentData() {
        bundle = getIntent().getExtras();
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = Double.valueOf(bundle.getString("pickUpLatitude"));
        pickUpLongitude = Double.valueOf(bundle.getString("pickUpLongitude"));
        driverLat = bundle.getDouble("driverLocationLat", 0.0D);
        driverLng = bundle.getDouble("driverLocationLng", 0.0D);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0.0D);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0.0D);
        carId = bundle.getString("carId");
        pickLocationJson = bundle.getString("PickupLocationJson");
        destLocationJson = bundle.getString("DestLocationJson");
        destinationAddress = bundle.getString("destinationPlace");
        destinationLat = Double.valueOf(bundle.getString("destinationLatitude"));
        destinationLong = Double.valueOf(bundle.getString("destinationLongitude"));
    }

    /*Initializing All the widgets*/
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
        etDateTime = (EditText) findViewById(R.id.et_date_time_value);

        txtWalletBalance = (TextView) findViewById(R.id.txt_wallet_balance);
        // The wallet balance, card line and estimate views start hidden. The payment-mode handlers
        // show them, or the fare callbacks do once a positive estimate exists.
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
        txtCardNumber.setVisibility(View.GONE);
        txtEditCard = (TextView) findViewById(R.id.txt_edit_card);

        rbtnCard = (RadioButton) findViewById(R.id.rb_card);
        rbtnCash = (RadioButton) findViewById(R.id.rb_cash);
        rbtnWallet = (RadioButton) findViewById(R.id.rb_wallet);

        txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);

        txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);
        btnConfirm.setTypeface(typefaceRegularRound, Typeface.BOLD);
        btnApplyPromoCode.setTypeface(typefaceRegularRound, Typeface.BOLD);
    }


    /**
     * An address equal to the pickup is refused: the shown text is cleared and the coordinates go
     * back to 0, so isValidDestination refuses it. Only a differing address triggers a new estimate.
     */
    public void setDestination(Double latitude, Double longtitude, String place) {
        // The fields are set before the check, so a refused address stays in destinationAddress
        // while only the coordinates are cleared. Example: choosing the pickup text again gives
        // the dialog, a blank destination, lat and lng of 0.0, and no estimate request.
        destinationLat = latitude;
        destinationLong = longtitude;
        destinationAddress = place;
        if (pickUpPlace != null && pickUpPlace.equals(destinationAddress)) {
            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
            txtDestinationValue.setText("");
            destinationLat = 0.0;
            destinationLong = 0.0;
        } else {

            txtDestinationValue.setText(destinationAddress);
            callEstimateFareApi();
        }
    }

    /**
     * Clears fare, distance and duration before a fresh route request. durationInMinute must start
     * at 0 because RouteCalculateApiCallResult adds each element's minutes to it.
     */
    private void calculateEstimatedCharges() {
        totalFare = 0;
        distanceInKM = 0;
        durationInMinute = 0;
        distanceInKM = 0;
        totalFare = 0;
        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);

    }

    /**
     * Starts an async distance request between the two points, and RouteCalculateApiCallResult
     * fills distanceInMts and durationInMinute from the JSON. The parameters shadow the
     * destination fields, so any pair of points can be passed.
     */
    private void calculateRoute(Double srcLat, Double srcLng, Double destinationLat, Double destinationLong) {
        distanceInKM = 0;
        totalFare = 0;
        totalFareWithDiscount = 0;
        /*Instanciate AsyncTask of ApiClass for Calculating Route*/
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(srcLat,
                srcLng, destinationLat, destinationLong, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches the shared number formatter again on each resume instead of keeping the one
        // taken in onCreate.
        formatter = ApplicationController.getNumberFormatter();
    }


    /**
     * Shows the undiscounted estimate; RemovePromoCodeClickListener uses it after a promo is
     * removed. A zero or negative estimate hides both estimate views instead, so before any
     * estimate arrives (0.0) they stay hidden.
     */
    private void setChargesToTextViewWithoutDiscount() {
        if (estimateFareWithOutDiscount <= 0.0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else {
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + ": "
                    + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
                    + ' ' + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount) + "(" + getString(R.string.fare_calculator_approx) + ")");
        }
    }

    /**
     * Picks the booking path by the configured payment provider. If none of Stripe, CCAvenue or
     * Mobile Money matches, the confirm tap does nothing.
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
        genericBookCarAction(true, PAYMENT_GATEWAY_ID_STRIPE);
    }

    private void CCAvenueBookCarAction() {
        genericBookCarAction(false, PAYMENT_GATEWAY_ID_CCAVENUE);
    }

    private void MobileMoneyBookCarAction() {
        genericBookCarAction(false, PAYMENT_GATEWAY_ID_MOBILE_MONEY);
    }

    /**
     * Checks run in order and stop at the first failure: no saved card when card is mandatory
     * (Stripe only) and chosen, no pickup time, an invalid destination, then a wallet balance
     * below the discounted estimate. Example: a wallet of 50.00 against an estimate of 55.50 shows
     * the low-credit toast. Only when all pass is the request model built and the confirmation
     * shown. The request itself is sent later from okListener or ConfirmAfterSurgeClickListener.
     */
    private void genericBookCarAction(Boolean isCardMandatory, int paymentGatewayId) {

        if (isCardMandatory && paymentModeSelected == PAYMENT_CARD && TextUtils.isEmpty(appPreferenceManager.getCreditCardNo())) {
            showActionDialog(getString(R.string.add_card_msg), true, getString(R.string.ok), getString(R.string.cancel), new AddCardListener(), new cancelDialogListener());
        } else if (TextUtils.isEmpty(dateTimeVal)) {
            displayToastMessage(getString(R.string.enter_time));
        } else if (!isValidDestination()) {
            displayToastMessage(getString(R.string.dest_enter_req));
        } else if (!isValidDestination()) {
            displayToastMessage(getString(R.string.dest_enter_req));
        } else if (paymentModeSelected == PAYMENT_WALLET && walletBalance < estimateFareWithDiscount) {
            displayToastMessage(getString(R.string.low_credit_wallet_msg));
        } else {
            bookACarModel = new BookACarModel();
            // Marks the booking as ride-later and sends dateTimeVal, the server-format time from
            // setDateTime, not the text shown in the field.
            bookACarModel.setRideLater(true);
            bookACarModel.setRideLaterPickupTimeLogs(dateTimeVal);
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

            // Promo fields are sent only when the latest estimate carried a promo id. promoCodeId,
            // isPromoCodeApplied and discountAmount may have been cleared since then by
            // RemovePromoCodeClickListener.
            if (estimateFareResponseModel != null && estimateFareResponseModel.getPromoCodeId() != null) {
                bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
                bookACarModel.setPromoCodeId(promoCodeId);
                bookACarModel.setPromoDiscount(discountAmount);
            }

            // Surge details are attached only when the estimate holds a non-empty surge price id.
            if (estimateFareResponseModel != null && estimateFareResponseModel.getSurgePriceId() != null && !TextUtils.isEmpty(estimateFareResponseModel.getSurgePriceId())) {
                bookACarModel.setSurgePriceApplied(estimateFareResponseModel.isSurgePriceApplied());
                bookACarModel.setSurgePriceId(estimateFareResponseModel.getSurgePriceId());
                bookACarModel.setSurgePrice(estimateFareResponseModel.getSurgePrice());
            }

            bookACarModel.setDestinationFavouriteLocationsId(destinationLocationId);
            bookACarModel.setPickupFavouriteLocationsId(pickupLocationId);

            // The charge sent is the undiscounted estimate, and the distance is the server's
            // distanceInMeters formatted to two places. If formatting throws, distance stays
            // empty, and that empty value is still saved as the trip distance.
            String distance = "";
            try {
                bookACarModel.setCharges("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
                distance = CommonUtils.formatFigureToTwoPlaces(distanceInMeters);
                bookACarModel.setDistance("" + distance);

            } catch (Exception e) {
            }

            appPreferenceManager.setTripDistance("" + distance);

            // Opens the non-cancelable yes/no confirmation. The bookACarModel built just above is
            // what callBookACarApi later sends.
            showDialog(false);
        }
    }

    /**
     * Sends bookACarModel, so genericBookCarAction must have built it first, and starts the socket
     * helper alongside the request. BookACarApiResult disconnects that socket on a business error.
     */
    private void callBookACarApi() {

        bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel, activity, new BookACarApiResult(), true);
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();

    }


    /**
     * Swaps the code-entry row for the applied-code row and labels the discount, using
     * promoCodeModel and estimateFareResponseModel from the latest estimate. Pattern "0" rounds
     * the discount to a whole number with DecimalFormat's default half-even rounding: 12.6 gives
     * "13" and 12.5 gives "12". Mode "2" shows the amount after the estimate's currency; any other
     * mode shows it as a percentage.
     */
    private void applyPromocode() {
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);
        txtPromoCodeValue.setText(promoCodeValue + "");
        final DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
        otherSymbolsPromo.setDecimalSeparator('.');
        final DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
        String amountPromo = decimalFormatPromo.format(discountAmount);
        if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
            txtPromoCodeDiscount.setText(estimateFareResponseModel.getCurrency() + " " + amountPromo
                    + " " + activity.getResources().getString(R.string.discount));
        } else {

            // Parsing the rounded string back to an int loses nothing, since pattern "0" yields no
            // decimal part: "15" is shown as "15% " followed by the discount word.
            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% " + activity.getResources().getString(R.string.discount));

        }
        setChargesToTextView();

    }


    /**
     * Shows the discounted estimate, with a surge note only when surge is applied and the factor
     * is above 1: 1.5 shows the note, 1.0 does not. estimateFareResponseModel is read only when
     * the undiscounted estimate is positive, and that field is set only after
     * EstimateFareApiCallResult has stored a model.
     */
    private void setChargesToTextView() {
        if (estimateFareWithOutDiscount <= 0.0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else {
            txtSurgePrice.setVisibility(View.GONE);
            if (estimateFareResponseModel.isSurgePriceApplied() && estimateFareResponseModel.getSurgePrice() != null && estimateFareResponseModel.getSurgePrice() > 1) {
                txtSurgePrice.setVisibility(View.VISIBLE);
                txtSurgePrice.setText(String.format(activity.getString(R.string.x_surge_applied), "" + estimateFareResponseModel.getSurgePrice()));
            }
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + ": "
                    + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
                    + ' ' + CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount) + "(" + getString(R.string.fare_calculator_approx) + ")");
        }
    }

    /**
     * Info dialog with an OK button. fromScreen goes to the dialog together with DialogDelegate,
     * whose setCommunication acts only on "pending payment". Cancelability is set after show().
     */
    private void showDialog(String msg, String fromScreen, boolean isCancalable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), msg, fromScreen, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancalable);
    }

    /**
     * Keeps the new dialog in twoButtonActionDialog so dismissDialog and the cancel listeners can
     * close it. Opening another two-button dialog replaces that reference.
     */
    private void showActionDialog(String message, boolean isCancalable, String okMsg, String cancelMsg, View.OnClickListener onClickListenerOk, View.OnClickListener onClickListenercancel) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg, cancelMsg, message, onClickListenerOk, onClickListenercancel);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(isCancalable);
    }

    /**
     * Used with CCAvenue. Fetches the pending payment with a visible progress bar, and
     * PendingPaymentApiCallResult decides whether to leave this screen.
     */
    public void callPendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity,
                    new PendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    /**
     * Removes this activity from the application's activity stack and clears the stack before
     * opening the pending-payment screen. The raw response is passed on under
     * PENDING_PAYMENT_RESPONSE_DETAILS.
     */
    private void goToPendingPayment(String response) {
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", response);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled picker, are ignored and leave all
        // state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_DESSTINATION_REQUEST:
                    // Missing extras default to 0.0. setDestination stores that value, and
                    // isValidDestination then refuses the destination.
                    Double tempLat = data.getDoubleExtra("latitude", 0.0);
                    Double tempLng = data.getDoubleExtra("longitude", 0.0);
                    String tempAddress = data.getStringExtra("ADDRESS");
                    setDestination(tempLat, tempLng, tempAddress);
                    break;

                case ADD_CARD_NUMBER_NONCE_REQUEST_CODE:
                    if (data != null && data.hasExtra("CARD_NUMBER")) {
                        // callAddCardApi rebuilds this model right after, from cardNumber and
                        // stripeToken. Of the values read here, only the number and the token go
                        // to the server.
                        cardDetailsModel = new CardDetailsModel();
                        cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
                        cardDetailsModel.setCardType("");

                        cardNumber = data.getStringExtra("CARD_NUMBER");
                        validTillMonth = data.getStringExtra("MONTH");
                        validTillYear = data.getStringExtra("YEAR");
                        cardCVV = data.getStringExtra("CVV");
                        stripeToken = data.getStringExtra("TOKEN");
                        callAddCardApi();
                        // Card becomes the payment mode as soon as the card screen returns a
                        // number, before the add-card request has answered.
                        paymentModeSelected = PAYMENT_CARD;
                    }
                    break;

                case CREDIT_REFRESH_CODE:
                    // Reloads the wallet balance through CreditApiResult.
                    creditApiCall();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Registers the card number and token returned by the card screen. On success,
     * AddCardDetailsApiResult updates the card line and preferences.
     */
    public void callAddCardApi() {
        cardDetailsModel = new CardDetailsModel();
        cardDetailsModel.setCardNumber(cardNumber);
        cardDetailsModel.setToken(stripeToken);
        final ApiCallAsyncTask addCardApiCallAsyncTask = AsyncTaskForRequest.addCardDetailsToServerApiTask(cardDetailsModel, activity, new AddCardDetailsApiResult());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);

    }

    private void creditApiCall() {
        final ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new CreditApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Keeps the display text in the field and the server-format value in dateTimeVal.
     * genericBookCarAction refuses to book while dateTimeVal is empty.
     */
    public void setDateTime(String dateTime, String dateTimeServer) {
        etDateTime.setText(dateTime);
        dateTimeVal = dateTimeServer;
    }

    /**
     * Asks the passenger to confirm the booking. Yes goes to okListener; no only closes the
     * dialog.
     */
    private void showDialog(final boolean cancalable) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.yes), getString(R.string.no),
                getString(R.string.confirm_booking_msg), new okListener(), new cancelDialogListener());
        twoButtonActionDialog.setCancelable(cancalable);
        twoButtonActionDialog.show();
    }

    /**
     * Closes the current two-button dialog only if it is showing, so repeated calls have no
     * further effect.
     */
    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    /**
     * Ids are compared after trimming. "4" also relabels the row as a service type, and any id
     * outside "1" to "5" leaves the layout defaults.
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
     * The answer is kept in prebookingResponseModel. It supplies the saved card and the
     * publishable key that AddCardListener needs, and it can send the user to pending payment.
     */
    public void callPrebookingApi() {
        final ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.callPrebookingApiTask(activity, new PrebookingApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Stores the number unchanged in both the raw and the formatted slot and marks a card as
     * available. resetCardDetailsFromprefernce empties all four values.
     */
    public void setCardDetailsInPreference(String cardnumber, String cardType) {
        appPreferenceManager.setCardType(cardType);
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardnumber);
        appPreferenceManager.setFormattedCardNumber(cardnumber);

    }

    public void resetCardDetailsFromprefernce() {
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(false);
        appPreferenceManager.setCreditCardNo("");
        appPreferenceManager.setFormattedCardNumber("");
    }

    /**
     * AppSettingsApiResult saves the settings response to preferences and then redraws the card
     * UI.
     */
    private void callAppSettingsApi() {
        final ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.callAppSettingsApiTask(this, new AppSettingsApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Selects card payment; the card detail widgets change only for Stripe. With a saved number,
     * the formatted number, edit link and divider show; without one, only the add link shows.
     * INVISIBLE rather than GONE keeps the row's space.
     */
    void setUIForCardSelected() {
        paymentModeSelected = PAYMENT_CARD;
        rbtnCash.setChecked(false);
        rbtnCard.setChecked(true);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(true);
        txtEditCard.setClickable(true);
        txtWalletBalance.setVisibility(View.GONE);

        if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {

            if ((appPreferenceManager.getCreditCardNo() != null) && (appPreferenceManager.getCreditCardNo().length() > 0)) {
                txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
                txtCardNumber.setVisibility(View.VISIBLE);
                txtEditCard.setVisibility(View.VISIBLE);
                viewEditCard.setVisibility(View.VISIBLE);

                txtAddCard.setVisibility(View.INVISIBLE);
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
     * False when the address is null, empty or equal, ignoring case, to the not_defined or
     * unknown_location strings, or when either coordinate is exactly 0. Example: a real address
     * whose latitude came back as 0.0 from the picker fails.
     */
    private boolean isValidDestination() {
        return !(destinationAddress == null || destinationAddress.equalsIgnoreCase("")
                || destinationAddress.equalsIgnoreCase(getString(R.string.not_defined))
                || destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location)) || destinationLat == 0
                || destinationLong == 0);
    }

    /**
     * Public entry point for saving a favourite from a filled model. The request shows the wait
     * message while it runs.
     */
    public void addLocation(AddLocationModel addLocationModel) {
        AddLocationApiTask(addLocationModel);
    }

    private void AddLocationApiTask(AddLocationModel addLocationModel) {
        final ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.addLocationApiTask(activity, new AddLocationApiCallResult(), addLocationModel);
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * The type, "source" or "destination", travels with the result handler so it knows which row
     * to reset.
     */
    private void deleteLocationsApiCall(String favouriteLocationId, String type) {
        final ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.removeLocationsApiTask(activity, favouriteLocationId, new deleteLocationsApiResult(type));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    ///////////////////////////////////////...........MOBILE MONEY..........//////////////////////////////////

    public void callMobileMoneyPendingPaymentApiTask() {
        // Mobile Money counterpart of callPendingPaymentApiTask;
        // MobileMoneyPendingPaymentApiCallResult decides the navigation.
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getMobileMoneyPendingPaymentApiTask(activity,
                    new MobileMoneyPendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    /**
     * Same stack clearing as goToPendingPayment, but it opens the Mobile Money pending-payment
     * screen.
     */
    private void goToMobileMoneyPendingPayment(String response) {
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", response);
        switchToActivity(activity, MobileMoneyPendingPaymentActivity.class, bundle);
    }

    /**
     * Receives the tag from the info dialog. "pending payment", which BookACarApiResult uses for
     * an unpaid trip, starts the provider's pending-payment fetch; any other tag does nothing.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String tag) {
            if (tag.equals("pending payment")) {

                if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                    callPendingPaymentApiTask();
                } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
                    callMobileMoneyPendingPaymentApiTask();
                }

            }
        }
    }

    /////////////////...........API CALL RESULT CLASSES..........//////////////////////////

    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {
            // A null response shows nothing. A response containing an HTML document header is
            // treated as a server error page.
            if (apiResponse != null) {
                if (apiResponse.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {

                    // A non-empty location-service message takes priority and is shown alone. Only
                    // otherwise is the body parsed as a booking response.
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(apiResponse);
                    responseParser.setToShowErrorDialog(true);
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null
                            && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                    } else {
                        BookingResponseModel messageModel = responseParser.getBookingResponseModel(apiResponse);

                        // SUCCESS sets the global ride-later flag and returns RESULT_OK to the
                        // calling screen. ERROR-BUSSINESS drops the socket started in
                        // callBookACarApi. Types are compared ignoring case, and any other type
                        // shows nothing.
                        if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {

                            ApplicationController.IS_RIDE_LATER_BOOKING = true;
                            setResult(RESULT_OK);
                            finish();

                        } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                            SocketHelper.getInstance(activity).dissconnectSocket();

                            // A pending-payment status gets a non-cancelable dialog tagged
                            // "pending payment" for DialogDelegate. Other business errors get a
                            // plain cancelable dialog.
                            if (messageModel.getStatusCode() == PENDING_PAYMENT_STATUS_CODE) {
                                showDialog(messageModel.getMessages(), "pending payment", false);
                            } else {
                                showDialog(messageModel.getMessages(), "", true);

                            }

                        }

                    }
                }
            }
        }
    }

    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {
            Logger.debug("Estimate fare response Json" + apiResponse);
            if (apiResponse != null) {
                if (apiResponse.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    // A non-empty location-service message rejects the destination: its text and
                    // coordinates are cleared and the estimate is hidden. isValidDestination then
                    // blocks booking until another destination is chosen.
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(apiResponse);
                    responseParser.setToShowErrorDialog(true);
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null
                            && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                        txtDestinationValue.setText("");
                        txtEstimatedCharges.setVisibility(View.GONE);
                        txtEstimatedChargesText.setVisibility(View.GONE);
                        destinationLat = 0.0;
                        destinationLong = 0.0;

                    } else {
                        estimateFareResponseModel = responseParser.getEstimateFareResponseModel(apiResponse);
                        if (estimateFareResponseModel != null) {

                            // Each parsed estimate overwrites the promo, currency, distance and
                            // fare fields, so the newest response replaces earlier values,
                            // including those reset by removing a promo.
                            isPromoCodeApplied = estimateFareResponseModel.isPromoCodeApplied();
                            promoCodeId = estimateFareResponseModel.getPromoCodeId();
                            currencyValue = estimateFareResponseModel.getCurrency();
                            distanceInMeters = estimateFareResponseModel.getDistanceInMeters();
                            estimateFareWithDiscount = estimateFareResponseModel.getEstimateFareWithDiscount();
                            estimateFareWithOutDiscount = estimateFareResponseModel.getEstimateFareWithoutDiscount();
                            promoCodeModel = estimateFareResponseModel.getPromoCodeModel();
                            if (promoCodeModel != null) {
                                discountAmount = promoCodeModel.getDiscount();
                                promoCodeValue = promoCodeModel.getPromoCode();
                            }

                            // Card availability comes from the estimate, but the number and type
                            // are read from the prebooking response.
                            if (estimateFareResponseModel.isCardAvailable()) {
                                String cardNo = prebookingResponseModel.getCardNumber();
                                String cardType = prebookingResponseModel.getCardType();
                                txtCardNumber.setText(prebookingResponseModel.getCardNumber());
                                setCardDetailsInPreference(cardNo, cardType);
                            } else {
                                resetCardDetailsFromprefernce();
                            }

                            // There are three outcomes. An accepted promo shows the applied row
                            // and the discounted charges. A typed code that the server did not
                            // apply shows the invalid-code toast and clears the field. With no
                            // code, the discounted charges are shown.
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
                }
            }
        }
    }

    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {
            // A response containing an HTML document header is treated as a server error page.
            if (apiResponse.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                PendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getPendingPaymentResponseModel(apiResponse);
                // Leaving the screen needs both the pending details and the CCAvenue details. A
                // blank tour id or "-1" means nothing is pending, and the user stays here with no
                // message.
                if (pendingPaymentResponseModel != null && pendingPaymentResponseModel.getPendingPaymentDetails() != null && pendingPaymentResponseModel.getCcAvenueDetails() != null) {
                    if (!TextUtils.isEmpty(pendingPaymentResponseModel.getPendingPaymentDetails().getTourId())
                            && !pendingPaymentResponseModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToPendingPayment(apiResponse);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class MobileMoneyPendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {
            if (apiResponse.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                MobileMoneyPendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getMobileMoneyPendingPaymentResponseModel(apiResponse);
                // The Mobile Money version needs only the pending details and uses the same tour
                // id rule.
                if (pendingPaymentResponseModel != null && pendingPaymentResponseModel.getPendingPaymentDetails() != null) {
                    if (!TextUtils.isEmpty(pendingPaymentResponseModel.getPendingPaymentDetails().getTourId())
                            && !pendingPaymentResponseModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                        goToMobileMoneyPendingPayment(apiResponse);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class CreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {
            // Stores the raw JSON and the balance to two places, and updates walletBalance for the
            // booking check. It then broadcasts the credit-update action for any registered
            // receiver.
            CreditModel creditModel = new Gson().fromJson(apiResponse, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(apiResponse);
                appPreferenceManager.setCreditBalance(CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()) + "");
                walletBalance = CommonUtils.getInstance().getRoundOffValue(creditModel.getCredit());
                Intent intent = new Intent();
                intent.setAction("com.lanritro.passenger.CreditUpdateBrodcast");
                sendBroadcast(intent);
            }
        }
    }

    private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {
            Logger.debug("Response: " + apiResponse);
            MessageModel messageModel = responseParser.getSuccessModel(apiResponse);
            // Only a "Success" type, in any case, updates the card line and preferences. The card
            // type is stored empty and the raw number goes into both number slots. Any other
            // outcome shows nothing here.
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("Success")) {
                txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                appPreferenceManager.setCardType("");
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(cardNumber);
                appPreferenceManager.setFormattedCardNumber(cardNumber);
                txtEditCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.GONE);
                String responseString = "";
                // Messages are joined with commas: ["Card added", "Verified"] first builds "Card
                // added,Verified," before the trailing comma is cut.
                for (String msg : messageModel.getMessages()) {
                    responseString += msg + ",";
                }
                // strip the trailing separator
                if (responseString.lastIndexOf(',') != -1) {
                    responseString = responseString.substring(0, responseString.lastIndexOf(','));
                }
                showDialog(responseString, "", true);
            }

        }
    }

    private class AppSettingsApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {

            if (apiResponse != null) {
                if (apiResponse.contains("<!DOCTYPE html><html><head>")) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong),
                            Toast.LENGTH_LONG).show();
                } else {
                    appSettingsModel = responseParser.getAppSettingsModel(apiResponse);
                    Logger.debug("json" + apiResponse);
                    // A parsed model saves the raw settings to preferences and switches the screen
                    // to card payment.
                    if (appSettingsModel != null) {
                        appPreferenceManager.setAppSettingsData(apiResponse);
                        setUIForCardSelected();
                    }
                }

            }
        }
    }

    private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {
            Logger.debug("Prebooking response :" + apiResponse);
            if (apiResponse.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                prebookingResponseModel = responseParser.getPreBookingResponseModel(apiResponse);
                // A null model leaves card state and preferences unchanged.
                if (prebookingResponseModel == null) {
                    Logger.debug("Returning back as prebooking not called");
                } else {
                    // An unpaid earlier trip starts the provider's pending-payment fetch and skips
                    // card setup. Otherwise the saved card is copied into preferences, or cleared
                    // when none exists. Stripe has no pending branch here.
                    if (!prebookingResponseModel.isPaymentPaid()) {
                        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                            callPendingPaymentApiTask();
                        } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
                            callMobileMoneyPendingPaymentApiTask();
                        }
                    } else if (prebookingResponseModel.isCardAvailable()) {
                        String cardNo = prebookingResponseModel.getCardNumber();
                        String cardType = prebookingResponseModel.getCardType();
                        txtCardNumber.setText(prebookingResponseModel.getCardNumber());
                        setCardDetailsInPreference(cardNo, cardType);
                    } else {
                        resetCardDetailsFromprefernce();
                    }
                }
            }
        }
    }

    ///////////////////////////////.....................LISTENER CLASS.....................////////////////////////////


    private class okListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes the confirmation first, since showActionDialog replaces
            // twoButtonActionDialog. A surge factor above 1 asks once more in a non-cancelable
            // dialog; otherwise the booking is sent straight away.
            dismissDialog();
            if (estimateFareResponseModel.isSurgePriceApplied() && estimateFareResponseModel.getSurgePrice() > 1) {
                showActionDialog(String.format(activity.getString(R.string.msg_x_surge_applied), "" + estimateFareResponseModel.getSurgePrice()), false, activity.getString(R.string.yes),
                        activity.getString(R.string.no), new ConfirmAfterSurgeClickListener(), new ConfirmAfterSurgeCancelDialogListener());
            } else {
                callBookACarApi();
            }
        }
    }

    /**
     * Closes whichever two-button dialog is current and keeps the screen open.
     */
    private class cancelDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
        }
    }

    private class rechargeNowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    private class BookingConfirmOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            bookCar();
        }
    }

    private class RemovePromoCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Removing a promo is local only and requests no new estimate. Ids, code and discount
            // are cleared, and the discounted fare is reset to the undiscounted one, so the wallet
            // check and the shown charge both use the full fare. Example: 90.00 with the discount
            // and 100.00 without become 100.00 for both.
            etPromoCode.setText("");
            txtPromoCodeValue.setText("");
            rltPromoCodeApplied.setVisibility(View.GONE);
            rltApplyPromoCode.setVisibility(View.VISIBLE);
            promoCodeId = null;
            promoCodeValue = null;
            isPromoCodeApplied = false;
            discountAmount = 0.0;
            estimateFareWithDiscount = estimateFareWithOutDiscount;
            setChargesToTextViewWithoutDiscount();
        }
    }


    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {

            /*pass the Returned Json to the DistanceResponseModel Model*/
            Gson gson = new Gson();
            // Any parse or index error, such as a response with no rows, is swallowed and leaves
            // the route fields as they were.
            try {
                DistanceResponseModel responseModel = gson.fromJson(apiResponse,
                        DistanceResponseModel.class);

                /*check if Distance Model contains ZERO_RESULT Or INVALID_REQUEST*/
                if (responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")
                        || responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    displayToastMessage(getString(R.string.error_occured));
                } else {
                    // An element without a status, or with ZERO_RESULTS, is reported the same way
                    // as a failed request.
                    if (responseModel.getRows().get(0).getElements().get(0).getStatus() == null ||
                            responseModel.getRows().get(0).getElements().get(0)
                                    .getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        displayToastMessage(getString(R.string.error_occured));
                    } else {
                        // Distance is read from the first element on each pass, while durations
                        // add up over all elements. Example: 300 s and 900 s give 5 + 15 = 20
                        // minutes, added to whatever durationInMinute already held.
                        for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = responseModel.getRows().get(0).getElements()
                                    .get(0).getDistance().getValue();
                            double durationInSecond = responseModel.getRows().get(0)
                                    .getElements().get(i).getDuration().getValue();
                            durationInMinute = durationInMinute + (durationInSecond / 60);

                        }
                    }
                }
            } catch (Exception e) {
            }


        }
    }

    private class ApplyPromoCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A promo needs a valid destination and a non-blank code. The server decides whether
            // the code is valid through a new estimate, which EstimateFareApiCallResult handles.
            if (!isValidDestination()) {
                displayToastMessage(getString(R.string.select_destination_promocode));
            } else if (etPromoCode.getText() == null || etPromoCode.getText().toString().trim().equals("")) {
                displayToastMessage(getString(R.string.please_enter_promo_code));
            } else {
                callEstimateFareApi();
                hideKeyboard(rltApplyPromoCode);
            }
        }
    }

    private class DestinationSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(activity, SelectDestinationActivity.class);
            // The picker receives the passenger's last known location from ApplicationController,
            // or 0.0 for both values when the latitude is null, together with the pickup point and
            // address.
            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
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
            // The chosen place returns to onActivityResult under SELECT_DESSTINATION_REQUEST.
            activity.startActivityForResult(i, SELECT_DESSTINATION_REQUEST);
        }
    }

    private class dateTimeInputListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The time picker opens only after an estimate has arrived, because it is built from
            // that response; earlier taps do nothing.
            if (estimateFareResponseModel != null) {
                DateTimeDialog dateTimeDialog = new DateTimeDialog(activity, estimateFareResponseModel);
                dateTimeDialog.show();
            }
        }
    }

    private class rbtnWalletOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Wallet mode hides every card widget and shows the balance. The balance is compared
            // with the estimate only when booking.
            paymentModeSelected = PAYMENT_WALLET;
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

    private class rbtnCardOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setUIForCardSelected();
        }
    }

    private class rbtnCashOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onCashFlowSelected();
        }
    }


    private class ConfirmAfterSurgeCancelDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Declining the surge price closes the dialog and leaves this screen.
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
                finish();
            }
        }
    }

    private class ConfirmAfterSurgeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Accepting the surge price closes the dialog and sends the booking.
            dismissDialog();
            callBookACarApi();
        }
    }

    private class addSourceLocationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Tapping the pickup label toggles its favourite. A saved id is deleted on the server.
            // Otherwise the add dialog opens with the pickup address, coordinates and an empty
            // place id, and isSource marks the pickup row for the result handler.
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

    private class addDestinationLocationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Same toggle for the destination, allowed only once isValidDestination accepts it.
            if (!isValidDestination()) {
                CommonUtils.showToast(activity,
                        getString(R.string.please_select_destination_location));
            } else {

                if (destinationLocationId != null && destinationLocationId.length() > 0) {
                    deleteLocationsApiCall(destinationLocationId, "destination");
                } else {
                    addLocationModel = new AddLocationModel();
                    addLocationModel.setFavouriteAddress(destinationAddress);
                    addLocationModel.setFavouriteLatitude(destinationLat);
                    addLocationModel.setFavouriteLongitude(destinationLong);
                    addLocationModel.setFavouritePlaceId("");

                    isSource = false;

                    addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
                    addUpdateLocationDialog.show();
                }

            }


        }
    }

    private class AddCardListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Needs the prebooking response and its publishable key; without them the tap does
            // nothing. Any open two-button dialog, such as the add-card prompt from
            // genericBookCarAction, is closed first. The card screen's result returns under
            // ADD_CARD_NUMBER_NONCE_REQUEST_CODE.
            if (prebookingResponseModel != null) {
                if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                    twoButtonActionDialog.dismiss();
                }
                if (prebookingResponseModel.getPkKey() != null) {
                    Intent intent = new Intent(activity, AddStripeCardActivity.class);
                    intent.putExtra("ISCARD", true);
                    intent.putExtra("cardNumber", prebookingResponseModel.getCardNumber());
                    intent.putExtra("STRIPE_PUBLISHABLE_KEY", prebookingResponseModel.getPkKey());
                    startActivityForResult(intent, ADD_CARD_NUMBER_NONCE_REQUEST_CODE);
                }
            }
        }
    }

    private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {
        String action;

        deleteLocationsApiResult(String action) {
            this.action = action;
        }

        @Override
        public void apiCallResult(String apiResponse) {
            MessageModel messageModel = responseParser.getSuccessModel(apiResponse);
            // Shows the first server message and resets the chosen row to the outline icon, the
            // plain address and an empty id, so the next tap adds the favourite again.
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

    private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String apiResponse) {
            AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(apiResponse);
            if (addLocationResponseModel != null) {
                // The nickname is read from the shared addLocationModel that was handed to
                // AddUpdateLocationDialog, and isSource picks the row. The server's new id makes
                // the next tap delete the favourite.
                if (isSource) {
                    txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtPickupValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    pickupLocationId = addLocationResponseModel.getFavouriteLocationsId();

                } else {
                    txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
                    txtDestinationValue.setText(Html.fromHtml("<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel.getFavouriteAddress()));
                    Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG).show();
                    destinationLocationId = addLocationResponseModel.getFavouriteLocationsId();
                }
            }
        }
    }
}
