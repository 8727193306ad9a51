/*
 * Confirms a ride-share booking. It shows the pickup, destination, seat count and fare from the
 * launching intent, asks the server for a fare estimate that includes any promo code, and on
 * confirm posts a booking paid by cash, card or wallet. onCreate binds the views, reads the
 * intent, fills the screen and starts the prebooking and estimate requests. Their async callbacks
 * fill shared fields such as estimateFareResponseModel, estimateFareWithDiscount and
 * prebookingResponseModel, which later steps read. The destination, card and credit screens report
 * back through onActivityResult, which re-runs the estimate, registers the card or reloads the
 * wallet balance. genericBookCarAction checks the card, the destination and the wallet funds,
 * builds a BookACarModel and, after a surge prompt when one is needed, calls the booking API; that
 * reply either finishes the screen or leads into a pending-payment flow.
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
 * Uses members inherited from AbstractFragmentActivity, such as appPreferenceManager,
 * responseParser, txtHeader, typefaceRegularRound, displayToastMessage and switchToActivity, which
 * this class calls but does not declare.
 */
public class ConfirmRideShareBookingActivity extends AbstractFragmentActivity {

  private static final int BRAIN_TREE_GATEWAY_REQUEST_CODE = 8976;
  private Activity activity;
  private RadioButton rbtnCard, rbtnCash, rbtnWallet;
  private Bundle bundle;
  private TextView txtCarType, txtCarTypeValue, txtPickup, txtPickupValue, txtDestination,
      txtDestinationValue, txtEstimatedCharges, txtEstimatedChargesText, txtPromoCodeValue,
      txtPromoCodeDiscount, txtAddCard, txtCardNumber, txtEditCard, txtPromoCode;
  private LinearLayout lnLayoutDestination;
  private EditText et_promo_code;
  private Button btnConfirm, btn_apply_promocode;
  private ImageView img_remove_promo_code, imgCarType;
  private NumberFormat formatter;
  private String pickUpPlace, carId, pickLocationJson, destLocationJson, destinationAddress,
      rideShareFare, noOfSeats;
  private Double pickUpLatitude, pickUpLongitude, driverLat = 0.0, driverLng = 0.0, currentLat =
      0.0, currentLong = 0.0;
  /**
   * A value of 0.0 on both axes marks a missing destination. callEstimateFareApi then sends empty
   * coordinates, and isValidDestination rejects it.
   */
  private Double destinationLat = 0.0, destinationLong = 0.0;
  private DialogDelegate dialogDelegate;
  /**
   * Holds AppConstants.PAYMENT_CASH, PAYMENT_CARD or PAYMENT_WALLET. onCreate starts it at cash;
   * the radio listeners, the card callbacks and onActivityResult change it; genericBookCarAction
   * sends it as the payment type.
   */
  private int paymentModeSelected;
  /**
   * Inputs and results of calculateFare and the route callback. distanceInMts and durationInMinute
   * are filled by RouteCalculateApiCallResult, while distanceInMeters comes from the estimate
   * response and is sent with the booking.
   */
  private double distanceInMts, totalFare, distanceInKM, durationInMinute, totalFareWithDiscount,
      mInitialFare, mPerKm, mPerMinute, mMinimumFare, mDiscount, mCancellationCharges, mBookingFee,
      distanceInMeters, discountAmount = 0, mFreeDistance;

  private Double receiverLat, receiverLng;
  private TwoButtonActionDialog twoButtonActionDialog;
  private ApiCallAsyncTask addCardApiCallAsyncTask, bookACarApiCallAsyncTask,
      tokenApiCallAsyncTask, apiCallAsyncTaskCalculateRoute, apiCallAsyncTaskEstimateFare;
  private RelativeLayout rltApplyPromoCode, rltPromoCodeApplied;
  private String promoCodeValue, cardNumber, validTillMonth, validTillYear, cardCVV, stripeToken,
      promoCodeId, currencyValue;
  /**
   * walletBalance is read from preferences in setData and replaced after a credit refresh.
   * estimateFareWithDiscount is the figure used by the wallet check and the fare display;
   * estimateFareWithOutDiscount is sent as the booking charges.
   */
  private double walletBalance, estimateFareWithDiscount, estimateFareWithOutDiscount;
  private AddUpdateLocationDialog addUpdateLocationDialog;
  /**
   * Tells AddLocationApiCallResult which row a newly saved favourite belongs to. The two
   * add-location listeners set it just before they open the dialog.
   */
  private boolean isSource = true;
  //Add and update location
  private AddLocationModel addLocationModel;
  private boolean isPromoCodeApplied, isPaymentPaid;
  private View viewEditCard, view;
  private ScrollView mainScrollView;
  private TextView txtDummyView, txtWalletBalance, txtNoOfSeatsValue, txtShareRideFareValue;
  private BookACarModel bookACarModel;
  private TextView txtSurgePrice;
  private PromoCodeResponseModel promoCodeResponseModel;
  /**
   * Favourite ids of the pickup and destination. A non-empty id means the row is a saved
   * favourite, so tapping its label deletes the favourite instead of adding one. Both ids are also
   * sent with the booking.
   */
  private String destinationLocationId, pickupLocationId;
  private double estimateChargesWithoutPromo;
  /**
   * Stays null until the prebooking reply arrives. The card screen and the card copy in the
   * estimate callback both depend on it.
   */
  private PreBookingResponseModel prebookingResponseModel;
  private EstimateFareResponseModel estimateFareResponseModel;
  private CardDetailsModel cardDetailsModel;
  private PromoCodeModel promoCodeModel;
  private AppSettingsModel appSettingsModel;
  private RelativeLayout rootView;
  /**
   * Copied from the estimate response and sent as the booking total.
   */
  private double chargesWithoutTax;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_confirm_ride_share_booking);
    activity = this;
    formatter = ApplicationController.getNumberFormatter();
    dialogDelegate = new DialogDelegate();
    // initUI must run before onCashFlowSelected and setListeners, because both touch the views it
    // looks up. getIntentData must run before setData and the estimate call, which read carId, the
    // pickup and the seat values it stores.
    initUI();
    onCashFlowSelected();
    setListeners();
    getIntentData();
    setData();
    setStatusBar();
    // The two requests run independently, so the order of their replies is not fixed. The estimate
    // callback copies the card only if the prebooking reply is already stored.
    callPrebookingApi();
    callEstimateFareApi();
  }

  private void setListeners() {
    // lnLayoutDestination and txtDestinationValue open the destination picker, while txtPickup and
    // txtDestination toggle a favourite. txtDestination is given both listeners; a View keeps one
    // click listener, so the later addDestinationLocationListener is the one that stays.
    lnLayoutDestination.setOnClickListener(new DestinationSelectListener());
    txtDestination.setOnClickListener(new DestinationSelectListener());
    txtDestinationValue.setOnClickListener(new DestinationSelectListener());
    btn_apply_promocode.setOnClickListener(new ApplyPromoCodeClickListener());
    img_remove_promo_code.setOnClickListener(new RemovePromoCodeClickListener());
    btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());
    rbtnCard.setOnClickListener(new rbtnCardOnClickListener());
    rbtnCash.setOnClickListener(new rbtnCashOnClickListener());
    rbtnWallet.setOnClickListener(new rbtnWalletOnClickListener());
    txtEditCard.setOnClickListener(new AddCardListener());
    txtAddCard.setOnClickListener(new AddCardListener());
    txtPickup.setOnClickListener(new addSourceLocationListener());
    txtDestination.setOnClickListener(new addDestinationLocationListener());
  }

  /**
   * Fills the screen from the intent values and stored preferences. When favourite JSON is
   * present, it replaces the plain pickup or destination text with a bold nickname above the
   * address and records the favourite id.
   */
  private void setData() {
    if (!TextUtils.isEmpty(carId)) {
      setCarTypes(carId);
    }
    txtPickupValue.setText(pickUpPlace);
    txtDestinationValue.setText(destinationAddress);
    txtNoOfSeatsValue.setText("" + noOfSeats);
    // With CCAvenue or mobile money, the add and edit card links are hidden and unclickable, so
    // the card entry screen cannot be reached from this screen.
    if ((!PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)
        && !PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity))) {
      txtAddCard.setClickable(true);
      txtEditCard.setClickable(true);
    } else {
      txtAddCard.setClickable(false);
      txtEditCard.setClickable(false);
      txtAddCard.setVisibility(View.GONE);
      txtEditCard.setVisibility(View.GONE);
    }
    // A missing or empty stored balance counts as 0.00. A stored value that is not a number makes
    // Double.parseDouble throw.
    if (appPreferenceManager.getCreditBalance() != null
        && !appPreferenceManager.getCreditBalance().equalsIgnoreCase("")) {
      walletBalance = CommonUtils.getInstance().getRoundOffValue(
          Double.parseDouble(appPreferenceManager.getCreditBalance()));
    } else {
      walletBalance = 0.00;
    }
    // Gson maps the JSON to FavouriteLocationModel; for example, the nickname Home becomes a bold
    // first line above the saved address.
    if (pickLocationJson != null && pickLocationJson.length() > 0) {
      FavouriteLocationModel addLocationModel =
          new Gson().fromJson(pickLocationJson, FavouriteLocationModel.class);
      txtPickupValue.setText(Html.fromHtml(
          "<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel
              .getFavouriteAddress()));
      txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
      pickupLocationId = addLocationModel.getFavouriteLocationsId();
    }

    if (destLocationJson != null && destLocationJson.length() > 0) {
      FavouriteLocationModel addLocationModel =
          new Gson().fromJson(destLocationJson, FavouriteLocationModel.class);
      txtDestinationValue.setText(Html.fromHtml(
          "<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel
              .getFavouriteAddress()));
      txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
      destinationLocationId = addLocationModel.getFavouriteLocationsId();
    }
    // The wallet text is filled here but stays hidden until the wallet radio button is chosen.
    txtWalletBalance.setText(
        CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
            .getCurrencySymbol().trim() + " " + CommonUtils.getInstance()
            .getRoundOffValue(walletBalance));
    txtWalletBalance.setTypeface(null, Typeface.BOLD);
  }

  /**
   * Cash is the default mode set during onCreate. Choosing it hides every card widget and the
   * wallet balance.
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
    //don't add any code here, add selected flow code on rbtnCard's onclick
  }

  /**
   * Coordinates arrive as strings and are parsed with Double.valueOf. The pickup and destination
   * latitude and longitude extras must therefore be present and numeric, or onCreate throws. The
   * driver and current positions are read as doubles that default to 0.0.
   */
  private void getIntentData() {
    bundle = getIntent().getExtras(); //get Bundles from intent of this Activity
    pickUpPlace = bundle.getString("pickUpPlace");
    pickUpLatitude = Double.valueOf(bundle.getString("pickUpLatitude"));
    Logger.debug("pickuplatitude" + pickUpLatitude);
    pickUpLongitude = Double.valueOf(bundle.getString("pickUpLongitude"));
    driverLat = bundle.getDouble("driverLocationLat", 0.0);
    driverLng = bundle.getDouble("driverLocationLng", 0.0);
    currentLat = bundle.getDouble("currentLatForDestScreen", 0.0);
    currentLong = bundle.getDouble("currentLngForDestScreen", 0.0);
    carId = bundle.getString("carId");
    pickLocationJson = bundle.getString("PickupLocationJson");
    destLocationJson = bundle.getString("DestLocationJson");
    rideShareFare = bundle.getString("shareRideFare");
    noOfSeats = bundle.getString("noOfSeats");
    destinationAddress = bundle.getString("destinationPlace");
    destinationLat = Double.valueOf(bundle.getString("destinationLatitude"));
    destinationLong = Double.valueOf(bundle.getString("destinationLongitude"));
  }

  /**
   * All views references are obtained here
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
    viewEditCard = findViewById(R.id.view_line_below_edit);
    viewEditCard.setVisibility(View.GONE);

    lnLayoutDestination = (LinearLayout) findViewById(R.id.ln_layout_destination);

    rltApplyPromoCode = (RelativeLayout) findViewById(R.id.rlt_apply_promo_code);
    et_promo_code = (EditText) findViewById(R.id.et_promo_code);
    btn_apply_promocode = (Button) findViewById(R.id.btn_apply);

    rltPromoCodeApplied = (RelativeLayout) findViewById(R.id.rlt_promo_code);
    rltPromoCodeApplied.setVisibility(View.GONE);
    txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
    txtPromoCodeDiscount = (TextView) findViewById(R.id.txt_promo_code_discount);
    img_remove_promo_code = (ImageView) findViewById(R.id.img_remove_promo_code);

    btnConfirm = (Button) findViewById(R.id.btn_confirm_booking);
    txtAddCard = (TextView) findViewById(R.id.txt_add_card);
    txtCardNumber = (TextView) findViewById(R.id.txt_card_number);
    txtEditCard = (TextView) findViewById(R.id.txt_edit_card);
    rbtnCard = (RadioButton) findViewById(R.id.rb_card);
    rbtnCash = (RadioButton) findViewById(R.id.rb_cash);
    rbtnWallet = (RadioButton) findViewById(R.id.rb_wallet);

    txtHeader.setText(activity.getResources().
        getString(R.string.confirm_booking));
    txtNotificationCount.setVisibility(View.GONE);
    txtEstimatedCharges.setVisibility(View.GONE);
    txtEstimatedChargesText.setVisibility(View.GONE);

    rootView = (RelativeLayout) findViewById(R.id.rlt_layout_root);
    txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);

    txtNoOfSeatsValue = (TextView) findViewById(R.id.txt_no_of_seats_value);
    txtShareRideFareValue = (TextView) findViewById(R.id.txt_share_ride_fare_value);

    btnConfirm.setTypeface(typefaceRegularRound, Typeface.BOLD);
    btn_apply_promocode.setTypeface(typefaceRegularRound, Typeface.BOLD);
  }

  /**
   * Called from onActivityResult with the picker's result. The fields are overwritten before the
   * check, so after a rejection destinationAddress still holds the rejected text, and only the
   * zeroed coordinates make it invalid.
   */
  public void setDestination(Double lat, Double lng, String address) {
    destinationLat = lat;
    destinationLong = lng;
    destinationAddress = address;
    // A destination rejected for matching the pickup address (exact string equality) is cleared
    // back to the 0.0/0.0 sentinel, so isValidDestination refuses it.
    if (pickUpPlace.equals(destinationAddress)) {
      showDialog(activity.getResources().getString(R.string.same_source_destination));
      txtDestinationValue.setText("");
      destinationLat = 0.0;
      destinationLong = 0.0;
    } else {
      txtDestinationValue.setText(destinationAddress);
      // A new destination gets a fresh server estimate. That request also sends any promo code
      // still typed in et_promo_code.
      callEstimateFareApi();
    }
  }

  /**
   * Builds the ride-share estimate request from the current pickup, destination, car type, seat
   * count and typed promo code. The reply goes to EstimateFareApiCallResult, which stores the fare
   * fields used for display and booking.
   */
  private void callEstimateFareApi() {
    EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
    if (et_promo_code.getText() != null && !et_promo_code.getText().toString().trim().equals("")) {
      estimateFareRequestModel.setPromoCode(et_promo_code.getText().toString().trim());
    } else {
      estimateFareRequestModel.setPromoCode("");
    }
    estimateFareRequestModel.setCarTypeId(carId); //Set car type id
    estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
    estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));
    // The 0.0/0.0 sentinel is sent as empty strings, so the first estimate in onCreate can run
    // before any destination exists.
    if (destinationLat == 0.0 && destinationLong == 0.0) {
      estimateFareRequestModel.setdLatitude("");
      estimateFareRequestModel.setdLongitude("");
    } else {
      estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
      estimateFareRequestModel.setdLongitude(String.valueOf(destinationLong));
    }
    estimateFareRequestModel.setRideShareNoOfPassenger(noOfSeats);
    estimateFareRequestModel.setRideShareTour(true);
    apiCallAsyncTaskEstimateFare =
        AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity,
            new EstimateFareApiCallResult());
    apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
  }

  /**
   * Clears the fare totals and the accumulated duration, then requests the route. durationInMinute
   * is reset only here, so the route callback adds its minutes to zero.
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
   * Here get the distance between the given source and destination
   */
  private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng,
      Double calcRouteDestLat, Double calcRouteDestLng) {
    // Starts the distance request. Its reply, in RouteCalculateApiCallResult, sets distanceInMts
    // and adds to durationInMinute without resetting it.
    distanceInKM = 0;
    totalFare = 0;
    totalFareWithDiscount = 0;
    apiCallAsyncTaskCalculateRoute =
        AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat,
            calcRouteDestLng, activity, new RouteCalculateApiCallResult());
    apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
  }

  /**
   * Turns the route figures into a fare. The free distance is taken off the metres first, never
   * going below zero. The per-km and per-minute charges are then added to the initial and booking
   * fees, and the minimum fare acts as a floor. Example: 5000 m with 2000 m free gives 3 km; with
   * initial 2, booking 1, 1.5 per km and 10 minutes at 0.2, the total is 2 + 1 + 4.5 + 2 = 9.5,
   * which is raised to 10 if the minimum is 10.
   */
  private void calculateFare() {
    double tempDistanceMeters = distanceInMts;
    distanceInKM = 0;
    if (mFreeDistance > 0) {
      tempDistanceMeters = tempDistanceMeters - mFreeDistance;
      if (tempDistanceMeters < 0) {
        tempDistanceMeters = 0;
      }
    }
    distanceInKM = distanceInKM + (tempDistanceMeters / 1000);
    totalFare =
        mInitialFare + mBookingFee + (distanceInKM * mPerKm) + (durationInMinute * mPerMinute);
    if (totalFare < mMinimumFare) {
      totalFareWithDiscount = mMinimumFare;
    } else {
      totalFareWithDiscount = totalFare;
    }
    // The floored fare is kept as the figure without any promo.
    estimateChargesWithoutPromo = totalFareWithDiscount;

    // While a promo response is stored, this method does not update the text views.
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
   * Used after a promo code is removed. It shows the undiscounted fare in the share-ride field and
   * builds the estimated-charges line: currency symbol, the amount formatted by
   * CommonUtils.formatFigureToTwoPlaces, then the approximate label in brackets. A fare of zero or
   * less hides the estimate views instead.
   */
  private void setChargesToTextViewWithoutDiscount() {
    if (estimateFareWithOutDiscount <= 0.0) {
      txtEstimatedCharges.setVisibility(View.GONE);
      txtEstimatedChargesText.setVisibility(View.GONE);
    } else {
      txtShareRideFareValue.setText(
          CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
              .getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(
              estimateFareWithOutDiscount));
      txtEstimatedCharges.setText(
          activity.getResources().getString(R.string.estimated_charges) + " : " + CommonUtils
              .getSettingsApiModel(appPreferenceManager.getAppSettingsData())
              .getCurrencySymbol()
              .trim() + " " + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount)
              + "(" + getString(R.string.fare_calculator_approx) + ")");
    }
  }

  /**
   * Picks the gateway through PaymentGatewayUtils, checking Stripe first. If none of Stripe,
   * CCAvenue or mobile money matches, the confirm tap does nothing.
   */
  private void bookCar() {
    if (PaymentGatewayUtils.isStripeAsPaymentProvider(activity)) {
      StripeBookCarAction();
    } else if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
      CCAvenueBookCarAction();
    } else
      if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
      MobileMoneyBookCarAction();
    }
  }

  /**
   * Only Stripe requires a saved card when card payment is chosen; the other two gateways pass
   * false.
   */
  private void StripeBookCarAction() {
    genericBookCarAction(true, AppConstants.PAYMENT_GATEWAY_ID_STRIPE);
  }
  private void CCAvenueBookCarAction() {
    genericBookCarAction(false, AppConstants.PAYMENT_GATEWAY_ID_CCAVENUE);
  }
  private void MobileMoneyBookCarAction() {
    genericBookCarAction(false, AppConstants.PAYMENT_GATEWAY_ID_MOBILE_MONEY);
  }

  /**
   * Runs its checks in a fixed order and stops at the first failure. A card-mode Stripe booking
   * with no stored card offers the add-card screen, an invalid destination shows a toast, and a
   * wallet balance below the discounted estimate offers a recharge. Example: a wallet of 8.00
   * against an estimateFareWithDiscount of 9.50 opens the recharge dialog.
   */
  private void genericBookCarAction(Boolean isCardMandatory,int paymentGatewayId) {
    if (isCardMandatory && (paymentModeSelected == AppConstants.PAYMENT_CARD) && TextUtils.isEmpty(
        appPreferenceManager.getCreditCardNo())) {
      showActionDialog(getString(R.string.add_card_msg), true, getString(R.string.ok),
          getString(R.string.cancel), new AddCardListener(), new CancelDialogListener());
    } else if (!isValidDestination()) {
      displayToastMessage(getString(R.string.dest_enter_req));
    } else if (paymentModeSelected == AppConstants.PAYMENT_WALLET
        && walletBalance < estimateFareWithDiscount) {
      showActionDialog(getString(R.string.low_credit_wallet_msg), true, getString(R.string.recharge_now),
          getString(R.string.cancel), new rechargeNowClickListener(), new CancelDialogListener());
    } else {
      // The booking is marked as not for later. The pickup and destination coordinates are sent as
      // strings built from the Double fields.
      bookACarModel = new BookACarModel();

      bookACarModel.setRideLater(false);
      bookACarModel.setPaymentGatewayId(paymentGatewayId);
      Logger.debug("source lat and long"+pickUpLatitude+" "+pickUpLongitude+" "+destinationLat+" "+destinationLong);
      bookACarModel.setCarTypeId(carId);
      bookACarModel.setSourceAddress(pickUpPlace);
      bookACarModel.setsLatitude(pickUpLatitude + "");
      bookACarModel.setsLongitude(pickUpLongitude + "");
      bookACarModel.setDestinationAddress(destinationAddress);
      bookACarModel.setdLatitude(destinationLat + "");
      bookACarModel.setdLongitude(destinationLong + "");
      bookACarModel.setPaymentType(paymentModeSelected);
      // Promo fields are set only when the stored estimate had a promo id. After a local removal,
      // they go out as not applied, with a null id and a zero discount.
      if (estimateFareResponseModel != null
          && estimateFareResponseModel.getPromoCodeId() != null) {
        bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
        bookACarModel.setPromoCodeId(promoCodeId);
        bookACarModel.setPromoDiscount(discountAmount);
      }
      if (estimateFareResponseModel != null
          && !TextUtils.isEmpty(estimateFareResponseModel.getSurgePriceId())) {
        // Surge fields are copied only from a completed estimate response, as the promo fields
        // above are.
        bookACarModel.setSurgePriceApplied(estimateFareResponseModel.isSurgePriceApplied());
        bookACarModel.setSurgePriceId(estimateFareResponseModel.getSurgePriceId());
        bookACarModel.setSurgePrice(estimateFareResponseModel.getSurgePrice());
      }
      // These ids are null or empty for plain addresses and set for saved favourites.
      bookACarModel.setDestinationFavouriteLocationsId(destinationLocationId);
      bookACarModel.setPickupFavouriteLocationsId(pickupLocationId);
      bookACarModel.setRideShareNoOfPassenger(noOfSeats);
      // The total sent is chargesWithoutTax from the estimate, while the charges set below are the
      // estimate without discount.
      bookACarModel.setTotal(chargesWithoutTax);

      String distance = "";
      // If formatting throws, the catch leaves distance empty and the booking continues; that
      // empty distance is still saved to preferences below.
      try {
        bookACarModel.setCharges(
            CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount) + "");
        distance = CommonUtils.formatFigureToTwoPlaces(distanceInMeters);
        bookACarModel.setDistance(distance + "");
      } catch (Exception e) {

      }
      appPreferenceManager.setTripDistance(distance + "");

      // A surge multiplier above 1 asks for consent first. Yes books through okListener; no closes
      // the dialog and finishes the screen through cancelDialogListener. Example: 1.5 shows the
      // prompt, while 1.0 books at once.
      if (estimateFareResponseModel != null && estimateFareResponseModel.isSurgePriceApplied()
          && estimateFareResponseModel.getSurgePrice() > 1) {
        showActionDialog(String.format(activity.getString(R.string.msg_x_surge_applied),
                estimateFareResponseModel.getSurgePrice() + ""), false,
            activity.getString(R.string.yes), activity.getString(R.string.no), new okListener(),
            new cancelDialogListener());
      } else {
        callBookACarApi();
      }
    }
  }

  /**
   * Info dialog with an empty action, reporting to the shared dialogDelegate.
   */
  private void showDialog(String message) {
    CommonInfoDialog commonInfoDialog =
        new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, "",
            dialogDelegate);
    commonInfoDialog.show();
    commonInfoDialog.setCancelable(true);
  }

  /**
   * Reached through DialogDelegate for CCAvenue. It shows a progress bar while the pending-payment
   * details are fetched.
   */
  public void callPendingPaymentApiTask() {
    if (activity != null) {
      ApiCallAsyncTask pendingPaymentApiCallAsyncTask =
          AsyncTaskForRequest.getPendingPaymentApiTask(activity, new PendingPaymentApiCallResult());
      pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
      pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }
  }

  /**
   * Removes this activity from ApplicationController.activityStack before the stack is cleared.
   * PendingPaymentActivity then opens with the raw reply JSON under
   * PENDING_PAYMENT_RESPONSE_DETAILS.
   */
  private void goToPendingPayment(final String json) {
    if (activity != null) {
      ApplicationController.activityStack.remove(activity);
      clearActivityStack();
    }
    Bundle bundle = new Bundle();
    bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
    switchToActivity(activity, PendingPaymentActivity.class, bundle);
  }

  /**
   * Sends bookACarModel, which genericBookCarAction must already have built. The socket helper is
   * initialised as soon as the request starts, and again on a successful reply.
   */
  private void callBookACarApi() {
    bookACarApiCallAsyncTask =
        AsyncTaskForRequest.getBookACarApiTask(bookACarModel, activity, new BookACarApiResult(), false);
    bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
    SocketHelper.getInstance(activity).initSocketHelper();
  }

  /**
   * After successful application of Promo code these code will get executed
   */
  private void applyPromocode() {
    rltApplyPromoCode.setVisibility(View.GONE);
    rltPromoCodeApplied.setVisibility(View.VISIBLE);
    txtPromoCodeValue.setText(promoCodeValue + "");
    // The discount is formatted with the pattern 0 and US symbols, so it shows without decimals.
    // DecimalFormat rounds half-even, so 12.5 becomes 12 and 7.6 becomes 8.
    String amountPromo = "";
    DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
    otherSymbolsPromo.setDecimalSeparator('.');
    DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
    amountPromo = decimalFormatPromo.format(discountAmount);
    // Mode 2 shows a fixed amount in the estimate's currency, for example the currency then 5 then
    // discount. Any other mode is shown as a percentage, so 10 becomes 10% discount.
    // promoCodeModel and estimateFareResponseModel come from EstimateFareApiCallResult, the only
    // caller.
    if (promoCodeModel.getMode().equalsIgnoreCase("2")) {
      txtPromoCodeDiscount.setText(
          estimateFareResponseModel.getCurrency() + " " + amountPromo + " " + activity.getResources()
              .getString(R.string.discount));
    } else {
      int discount = Integer.parseInt(amountPromo);
      txtPromoCodeDiscount.setText(
          discount + "%" + " " + activity.getResources().getString(R.string.discount));
    }
    // The fare text then shows estimateFareWithDiscount from the same response.
    setChargesToTextView();
  }

  /**
   * Announces the new booking. The model carries the pickup, a fixed -1.0 for both driver
   * coordinates and the status new, and is sent as JSON under PASSENGER_CURRENT_BOOKING_JSON.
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
    intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", new Gson().toJson(driverLocationModel));
    activity.sendBroadcast(intent);
  }

  /**
   * A broadcast with no extras, sent right after the booking broadcast on success.
   */
  private void sendPassengerRequestInProgressBroadcast() {
    Intent intent = new Intent();
    intent.setAction("com.lanritro.passenger.RequestProcessBroadcastReceiver");
    activity.sendBroadcast(intent);
  }

  /**
   * Passes the action string to the dialog along with a fresh DialogDelegate. The delegate reacts
   * only to pending payment, and the cancelable flag is applied after the dialog is shown.
   */
  private void showDialog(String message, String action, boolean cancelable) {
    CommonInfoDialog commonInfoDialog =
        new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message,
            action, new DialogDelegate());
    commonInfoDialog.show();
    commonInfoDialog.setCancelable(cancelable);
  }

  /**
   * Keeps the dialog in twoButtonActionDialog so the listeners and dismissDialog can close it. A
   * newer dialog replaces the reference.
   */
  private void showActionDialog(String message, boolean isCancelable, String okMsg,
      String cancelMsg, View.OnClickListener okListener, View.OnClickListener cancelListener) {
    twoButtonActionDialog =
        new TwoButtonActionDialog(activity, okMsg, cancelMsg, message, okListener, cancelListener);
    twoButtonActionDialog.show();
    twoButtonActionDialog.setCancelable(isCancelable);
  }

  /**
   * Set get the Data from previous activity
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK results are handled: the destination picker, the card screen and the credit
    // screen, under the codes used when each is started.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // data is read here without a null check. Missing coordinates default to 0.0, which
        // isValidDestination rejects.
        case AppConstants.RESULT_GET_DESTINATION:
          setDestination(data.getDoubleExtra("latitude", 0.0),
              data.getDoubleExtra("longitude", 0.0),
              data.getStringExtra("ADDRESS"));
          break;
        // The card fields are stored before callAddCardApi, which reads cardNumber and stripeToken
        // from them. Card mode is set right after the request starts.
        case AppConstants.ADD_CARD_RESULT:
          if (data != null && data.hasExtra("CARD_NUMBER")) {
            cardDetailsModel = new CardDetailsModel();
            cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
            cardDetailsModel.setCardType("");
            cardNumber = data.getStringExtra("CARD_NUMBER");
            validTillMonth = data.getStringExtra("MONTH");
            validTillYear = data.getStringExtra("YEAR");
            cardCVV = data.getStringExtra("CVV");
            stripeToken = data.getStringExtra("TOKEN");
            //Call AddCardMethod to add credit card
            callAddCardApi();
            paymentModeSelected = AppConstants.PAYMENT_CARD;
          }
          break;
        // Returning from the recharge screen reloads the balance only; the booking is not retried,
        // so the passenger must confirm again.
        case AppConstants.LOW_CREDIT_UPDATE:
          creditApiCall();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Only the card number and the token are sent to the server. AddCardDetailsApiResult later
   * copies cardNumber into preferences and onto the card label.
   */
  public void callAddCardApi() {
    cardDetailsModel = new CardDetailsModel();
    cardDetailsModel.setCardNumber(cardNumber);
    cardDetailsModel.setToken(stripeToken);
    ApiCallAsyncTask addCardApiCallAsyncTask =
        AsyncTaskForRequest.addCardDetailsToServerApiTask(cardDetailsModel, activity,
            new AddCardDetailsApiResult());
    addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
  }

  /**
   * The reply goes to PassengerRatingApiResult, which parses it as a CreditModel.
   */
  private void creditApiCall() {
    ApiCallAsyncTask apiCallAsyncTask =
        AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerRatingApiResult());
    apiCallAsyncTask.execute(apiCallAsyncTask);
  }

  /**
   * Booking confirmation dialog: yes books through okListener, and no only closes the dialog.
   */
  private void showDialog(boolean cancelable) {
    twoButtonActionDialog =
        new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.yes),
            getString(R.string.no),
            getString(R.string.confirm_booking_msg), new okListener(),
            new CancelDialogListener());
    twoButtonActionDialog.setCancelable(cancelable);
    twoButtonActionDialog.show();
  }

  private void dismissDialog() {
    if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
      twoButtonActionDialog.dismiss();
    }
  }

  /**
   * Registers a card by number, type and nonce. AddCardDelegate stores the card details the server
   * sends back.
   */
  private void addCard(String cardNumber, String cardType, String nonce) {
    addCardApiCallAsyncTask =
        AsyncTaskForRequest.addCardApiTask(cardNumber, cardType, nonce, activity, new AddCardDelegate());
    addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
  }

  /**
   * Leaves card as the only visible payment option and selects it. The card-number row shows only
   * if a card is stored; otherwise the add link shows.
   */
  private void setDefaultModeToCard() {
    rbtnCash.setVisibility(View.GONE);
    rbtnWallet.setVisibility(View.GONE);
    rbtnCard.setVisibility(View.VISIBLE);

    paymentModeSelected = AppConstants.PAYMENT_CARD;
    rbtnCash.setChecked(false);
    rbtnCard.setChecked(true);
    rbtnWallet.setChecked(false);
    txtAddCard.setClickable(true);
    txtEditCard.setClickable(true);
    txtWalletBalance.setVisibility(View.GONE);
    if (appPreferenceManager.getCreditCardNo() != null
        && appPreferenceManager.getCreditCardNo().length() > 0) {
      txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
      txtCardNumber.setVisibility(View.VISIBLE);
      txtEditCard.setVisibility(View.VISIBLE);
      viewEditCard.setVisibility(View.VISIBLE);
    } else {
      txtAddCard.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Matches the trimmed id against 1 to 5. Any other id leaves the image and label from the
   * layout, and only id 4 also relabels the row as a service type.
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
   * Display the estimated charges, including any promo code discount
   */
  private void setChargesToTextView() {
    // A fare of zero or less, including the 0 held before any reply, hides the estimate rows.
    if (estimateFareWithOutDiscount <= 0.0) {
      txtEstimatedCharges.setVisibility(View.GONE);
      txtEstimatedChargesText.setVisibility(View.GONE);
    } else {
      // The surge line is hidden first and shown only for an applied multiplier above 1. For
      // example, 1.5 shows the surge text, while 1.0 keeps it hidden.
      txtSurgePrice.setVisibility(View.GONE);
      //Display surge price if applied
      if (estimateFareResponseModel.isSurgePriceApplied()) {
        if (estimateFareResponseModel.getSurgePrice() != null && estimateFareResponseModel.getSurgePrice() > 1) {
          txtSurgePrice.setVisibility(View.VISIBLE);
          txtSurgePrice.setText(String.format(
              activity.getString(R.string.x_surge_applied),
              estimateFareResponseModel.getSurgePrice() + ""));
        }
      }

      // The share-ride field shows estimateFareWithDiscount, the same figure the wallet check
      // uses.
      txtShareRideFareValue.setText(
          CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
              .getCurrencySymbol().trim() + " " + CommonUtils.formatFigureToTwoPlaces(
              estimateFareWithDiscount));
    }
  }

  /**
   * Marks a card as available and saves the same number as both the raw and the formatted card
   * number.
   */
  public void setCardDetailsInPreference(String cardNumber, String cardType) {

    appPreferenceManager.setCardType(cardType);
    appPreferenceManager.setIsCardAvailable(true);
    appPreferenceManager.setCreditCardNo(cardNumber);
    appPreferenceManager.setFormattedCardNumber(cardNumber);
  }

  /**
   * Clears every stored card field. The estimate callback calls this when the server reports no
   * card.
   */
  public void resetCardDetailsFromprefernce() {
    appPreferenceManager.setCardType("");
    appPreferenceManager.setIsCardAvailable(false);
    appPreferenceManager.setCreditCardNo("");
    appPreferenceManager.setFormattedCardNumber("");
  }

  /**
   * Only the Stripe branch changes the card widgets: a stored card shows its formatted number and
   * the edit link, and no stored card shows the add link. Other gateways only switch the mode and
   * the radio buttons. The scroll runs only when mainScrollView is non-null.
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
      if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager.getCreditCardNo()
          .length() > 0) {
        txtCardNumber.setText(
            getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
        txtCardNumber.setVisibility(View.VISIBLE);
        txtEditCard.setVisibility(View.VISIBLE);
        viewEditCard.setVisibility(View.VISIBLE);
        txtAddCard.setVisibility(View.INVISIBLE);
        txtDummyView.requestFocus();
        if (mainScrollView != null) {
          mainScrollView.scrollTo(0, txtDummyView.getBottom());
        }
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
   * Rejects empty text, the not-defined and unknown-location labels, and a coordinate of exactly 0
   * on either axis. Both the 0.0 sentinel and any point with a zero latitude or longitude
   * therefore fail.
   */
  private boolean isValidDestination() {
    return destinationAddress != null && !destinationAddress.equalsIgnoreCase("")
        && !destinationAddress.equalsIgnoreCase(
        getString(R.string.not_defined)) && !destinationAddress.equalsIgnoreCase(
        getString(R.string.unknown_location)) && destinationLat != 0
        && destinationLong != 0;
  }

  /**
   * Public entry that starts the add-location request. The reply goes to AddLocationApiCallResult,
   * which uses isSource to pick the row.
   */
  public void addLocation(AddLocationModel addLocationModel) {
    AddLocationApiTask(addLocationModel);
  }

  private void AddLocationApiTask(AddLocationModel addLocationModel) {
    ApiCallAsyncTask carFareApiCallAsyncTask =
        AsyncTaskForRequest.addLocationApiTask(activity, new AddLocationApiCallResult(), addLocationModel);
    carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
    carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
  }

  /**
   * action is source or destination and tells deleteLocationsApiResult which row to reset.
   */
  private void deleteLocationsApiCall(String locationId, String action) {
    ApiCallAsyncTask apiCallAsyncTask =
        AsyncTaskForRequest.removeLocationsApiTask(activity, locationId,
            new deleteLocationsApiResult(action));
    apiCallAsyncTask.execute(apiCallAsyncTask);
  }


  /**
   * Only the pending payment message does anything: CCAvenue fetches its own pending-payment
   * details and mobile money fetches its own. Any other gateway or message is ignored.
   */
  public class DialogDelegate implements CommunicationInterface {
    /**
     * String transfered from the dialog
     * @param message
     */
    @Override
    public void setCommunication(String message) {
      if (message.equals("pending payment")) {
        if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
          callPendingPaymentApiTask();
        } else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)) {
          callMobileMoneyPendingPaymentApiTask();
        }
      }
    }
  }

  /**
   * Location parser for getting the distance between two Locations
   */
  private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String jsonResponse) {
      final Gson gson = new Gson();
      try {
        DistanceResponseModel responseModel =
            gson.fromJson(jsonResponse, DistanceResponseModel.class);
        // ZERO_RESULTS or INVALID_REQUEST at the top level, or a missing or ZERO_RESULTS status on
        // the first element, only shows an error toast and leaves the fields unchanged. Any parse
        // failure is swallowed by the catch with the same effect.
        if (responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")
            || responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
          displayToastMessage(activity.getResources().getString(R.string.error_occured));
        } else {
          if (responseModel.getRows().get(0).getElements().get(0).getStatus() == null
              || responseModel.getRows().get(0).getElements().get(0).getStatus()
              .equalsIgnoreCase("ZERO_RESULTS")) {
            displayToastMessage(activity.getResources().getString(R.string.error_occured));
          } else {
            // Each pass reads the distance from element 0 but the duration from element i.
            // distanceInMts is therefore the first element's metres, while durationInMinute adds
            // up every element's duration; one element of 900 seconds adds 15 minutes.
            for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
              distanceInMts =
                  responseModel.getRows().get(0).getElements().get(0).getDistance().getValue();
              double durationInSeconds =
                  responseModel.getRows().get(0).getElements().get(i).getDuration().getValue();
              durationInMinute = durationInMinute + durationInSeconds / 60;
            }
          }
        }
      } catch (Exception ignored) {
      }
    }
  }

  private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
    /**
     * A null reply does nothing. A reply containing an HTML page header only shows a toast.
     */
    @Override public void apiCallResult(String jsonResponse) {
      Logger.debug("Estimate fare response Json" + jsonResponse);
      if (jsonResponse != null) {
        if (jsonResponse.contains("<!DOCTYPE html><html><head>")) {
          if (activity != null) {
            displayToastMessage(
                activity.getResources().getString(R.string.something_went_wrong));
          }
        } else {

          // The reply is first read as a location-service message. A non-empty message is shown
          // and the destination is reset to the 0.0 sentinel, so booking and promo entry are
          // refused until a new destination is picked.
          LocationServiceModel locationServiceModel =
              responseParser.getLocationServiceResponseModel(jsonResponse);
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
            // Otherwise the same reply is parsed as the estimate. Its fields replace the shared
            // fare, promo, currency and distance values that the display and the booking use.
            estimateFareResponseModel =
                responseParser.getEstimateFareResponseModel(jsonResponse);
            if (estimateFareResponseModel != null) {

              isPromoCodeApplied = estimateFareResponseModel.isPromoCodeApplied();
              promoCodeId = estimateFareResponseModel.getPromoCodeId();
              currencyValue = estimateFareResponseModel.getCurrency();
              distanceInMeters = estimateFareResponseModel.getDistanceInMeters();
              estimateFareWithDiscount = estimateFareResponseModel.getEstimateFareWithDiscount();
              estimateFareWithOutDiscount =
                  estimateFareResponseModel.getEstimateFareWithoutDiscount();
              promoCodeModel = estimateFareResponseModel.getPromoCodeModel();
              chargesWithoutTax = estimateFareResponseModel.getChargesWithoutTax();

              // The discount and code are copied only when the reply has a promo model, so a reply
              // without one keeps the previous discountAmount and promoCodeValue.
              if (promoCodeModel != null) {
                discountAmount = promoCodeModel.getDiscount();
                promoCodeValue = promoCodeModel.getPromoCode();
              }

              // Card availability follows the server. If a card is available, the prebooking card
              // is written to preferences, provided that reply has arrived; if not, the stored
              // card data is cleared.
              if (estimateFareResponseModel.isCardAvailable()) {
                if (prebookingResponseModel != null) {
                  String cardNumber = prebookingResponseModel.getCardNumber();
                  String cardType = prebookingResponseModel.getCardType();
                  txtCardNumber.setText(prebookingResponseModel.getCardNumber());
                  setCardDetailsInPreference(cardNumber, cardType);
                }
              } else {
                resetCardDetailsFromprefernce();
              }

              // An applied promo updates the promo row. A typed code the server did not apply is
              // reported and cleared. With no code typed, only the fare is shown.
              if (isPromoCodeApplied) { //Apply promo code
                applyPromocode();
              } else if (!isPromoCodeApplied && !TextUtils.isEmpty(
                  et_promo_code.getText().toString())) {
                displayLongToastMessage(
                    activity.getString(R.string.invalid_promo_code));
                et_promo_code.setText("");
              } else { //Else set Estimated charges
                setChargesToTextView();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Apply Promocode
   */
  private class ApplyPromoCodeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // A promo needs a valid destination first. The server checks the code through a new
      // estimate, and that reply decides whether it is applied or rejected.
      if (!isValidDestination()) {
        displayToastMessage(getString(R.string.select_destination_promocode));
      } else if (et_promo_code.getText() != null && !et_promo_code.getText().toString().trim()
          .equals("")) {
        callEstimateFareApi();
        hideKeyboard(rltApplyPromoCode);
      } else {
        displayToastMessage(getString(R.string.please_enter_promo_code));
      }
    }
  }

  /**
   * Remove promocode
   */
  private class RemovePromoCodeClickListener implements View.OnClickListener {

    /**
     * Removal is local only, and no request is sent. The discounted fare is set back to the full
     * fare, so the shown fare and the wallet check use the undiscounted amount until the next
     * estimate.
     */
    @Override public void onClick(View v) {
      et_promo_code.setText("");
      txtPromoCodeValue.setText("");

      //Hide promocde textview and display promocode area
      rltPromoCodeApplied.setVisibility(View.GONE);
      rltApplyPromoCode.setVisibility(View.VISIBLE);

      //Assign null value to promocode and discount variables
      promoCodeValue = null;
      promoCodeId = null;

      isPromoCodeApplied = false;
      discountAmount = 0.0;
      estimateFareWithDiscount = estimateFareWithOutDiscount;

      setChargesToTextViewWithoutDiscount();
    }
  }

  private class BookingConfirmOnClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {
      bookCar();
    }
  }

  private class rbtnCashOnClickListener implements View.OnClickListener {

    @Override public void onClick(View v) {
      onCashFlowSelected();
    }
  }

  private class rbtnCardOnClickListener implements View.OnClickListener {

    @Override public void onClick(View v) {
      setUIForCardSelected();
    }
  }

  private class rbtnWalletOnClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {
      // Wallet mode hides the card widgets and shows the balance. The funds check happens only on
      // confirm.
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

  /**
   * Opens the destination picker
   */
  private class DestinationSelectListener implements View.OnClickListener {
    /**
     * Passes ApplicationController.PASSENGER_CURRENT_LAT and PASSENGER_CURRENT_LNG to the picker,
     * or 0.0 on both axes when the latitude is null, along with the pickup. The result returns
     * under RESULT_GET_DESTINATION and goes to setDestination.
     */
    @Override
    public void onClick(View v) {
      Intent i = new Intent(activity, SelectDestinationActivity.class);
      currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
      currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
      if (currentLat == null) {
        currentLong = 0.0;
        currentLat = 0.0;
      }
      i.putExtra("IS_DESTINATION", true);
      i.putExtra("latitude", currentLat);
      i.putExtra("longitude", currentLong);
      i.putExtra("pickup_latitude", pickUpLatitude);
      i.putExtra("pickup_longitude", pickUpLongitude);
      i.putExtra("pickup_place", pickUpPlace);
      activity.startActivityForResult(i, AppConstants.RESULT_GET_DESTINATION);
    }
  }

  private class addDestinationLocationListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {

      // Favourite toggle for the destination. An invalid destination only shows a toast, and a
      // saved favourite id deletes that favourite. Otherwise the add dialog opens with the
      // destination's address and coordinates and an empty place id.
      if (!isValidDestination()) {
        CommonUtils.showToast(activity,
            getString(R.string.please_select_destination_location));
      } else if (destinationLocationId != null && destinationLocationId.length() > 0) {
        deleteLocationsApiCall(destinationLocationId, "destination");
      } else {
        addLocationModel = new AddLocationModel();
        addLocationModel.setFavouriteAddress(destinationAddress);
        addLocationModel.setFavouriteLatitude(destinationLat);
        addLocationModel.setFavouriteLongitude(destinationLong);
        addLocationModel.setFavouritePlaceId("");
        isSource = false;
        addUpdateLocationDialog =
            new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
        addUpdateLocationDialog.show();
      }
    }
  }

  private class addSourceLocationListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The same toggle for the pickup, with no validity check; pickUpPlace is set only from the
      // intent.
      if (pickupLocationId != null && pickupLocationId.length() > 0) {
        deleteLocationsApiCall(pickupLocationId, "source");
      } else {
        addLocationModel = new AddLocationModel();
        addLocationModel.setFavouriteAddress(pickUpPlace);
        addLocationModel.setFavouriteLatitude(pickUpLatitude);
        addLocationModel.setFavouriteLongitude(pickUpLongitude);
        addLocationModel.setFavouritePlaceId("");
        isSource = true;
        addUpdateLocationDialog =
            new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
        addUpdateLocationDialog.show();
      }
    }
  }

  private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {
    String action;

    deleteLocationsApiResult(String action) {
      this.action = action;
    }

    @Override
    public void apiCallResult(String jsonResponse) {
      // Shows the first server message. Clearing the id makes the next tap add a favourite again,
      // and the row goes back to the plain address with the icon_fav_top icon.
      MessageModel messageModel = responseParser.getSuccessModel(jsonResponse);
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
    public void apiCallResult(String jsonResponse) {
      // Both branches show the nickname and address from the addLocationModel field and store the
      // new favourite id, so the next tap on that label deletes it.
      AddLocationResponseModel addLocationResponseModel =
          responseParser.getAddLocationResponseModel(jsonResponse);
      if (addLocationResponseModel != null) {
        if (isSource) {
          txtPickup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
          txtPickupValue.setText(Html.fromHtml(
              "<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel
                  .getFavouriteAddress()));
          Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG)
              .show();
          pickupLocationId = addLocationResponseModel.getFavouriteLocationsId();
        } else {
          txtDestination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fav, 0, 0, 0);
          txtDestinationValue.setText(Html.fromHtml(
              "<B>" + addLocationModel.getFavouriteNickname() + "</B>" + "<br>" + addLocationModel
                  .getFavouriteAddress()));
          Toast.makeText(activity, addLocationResponseModel.getMessage(), Toast.LENGTH_LONG)
              .show();
          destinationLocationId = addLocationResponseModel.getFavouriteLocationsId();
        }
      }
    }
  }

  /**
   * Api result for the ride booking request
   */
  private class BookACarApiResult implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String jsonResponse) {
      // A reply containing an HTML page header shows a toast, and a location-service message is
      // shown as it is. Otherwise the booking response type decides the outcome.
      if (jsonResponse != null) {
        if (jsonResponse.contains("<!DOCTYPE html><html><head>")) {
          displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
        } else {
          LocationServiceModel locationServiceModel =
              responseParser.getLocationServiceResponseModel(jsonResponse);
          responseParser.setToShowErrorDialog(true);

          if (locationServiceModel != null && locationServiceModel.getMessage() != null
              && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
            displayToastMessage(locationServiceModel.getMessage());
          } else {
            BookingResponseModel messageModel =
                responseParser.getBookingResponseModel(jsonResponse);
            // On SUCCESS the socket is initialised, both booking broadcasts are sent, the job
            // flags are reset, the tour id is stored globally and in preferences, and the screen
            // closes.
            if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
              SocketHelper.getInstance(activity).initSocketHelper();
              sendPassengerBookingBroadcast();
              sendPassengerRequestInProgressBroadcast();
              ApplicationController.IS_JOB_ACCEPTED = false;
              ApplicationController.IS_JOB_STARTED = false;
              ApplicationController.CURRENT_TOUR_ID = messageModel.getTourId();
              appPreferenceManager.setTourId(messageModel.getTourId());
              finish();
            } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
              SocketHelper.getInstance(activity).dissconnectSocket();
              if (messageModel.getStatusCode() == AppConstants.PENDING_PAYMENT_STATUS_CODE) {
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

  /**
   * Unlike CancelDialogListener, this also finishes the activity. It is the no button of the surge
   * prompt, and it does nothing if the dialog is no longer showing.
   */
  private class cancelDialogListener implements View.OnClickListener {

    @Override public void onClick(View v) {
      if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
        twoButtonActionDialog.dismiss();
        finish();
      }
    }
  }

  /**
   * Closes the open dialog and sends the booking already built in bookACarModel.
   */
  private class okListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      dismissDialog();
      callBookACarApi();
    }
  }

  /**
   * Credit balance API result listener
   */
  private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String jsonResponse) {
      // The credit is rounded up before it is stored and shown, so 12.30 becomes 13. The raw JSON
      // is saved as the credit details, and a credit update broadcast follows.
      CreditModel creditModel = new Gson().fromJson(jsonResponse, CreditModel.class);
      if (creditModel != null) {
        appPreferenceManager.setCreditDetailsData(jsonResponse);
        int balTemp = (int) Math.ceil(creditModel.getCredit());
        appPreferenceManager.setCreditBalance("" + balTemp);
        walletBalance = balTemp;
        txtWalletBalance.setText(
            CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
                .getCurrencySymbol().trim() + " " + CommonUtils.getInstance()
                .getRoundOffValue(balTemp));
        Intent intent = new Intent();
        intent.setAction("com.lanritro.passenger.CreditUpdateBrodcast");
        sendBroadcast(intent);
      }
    }
  }

  private class CancelDialogListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Only closes the dialog; the screen stays open.
      if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
        twoButtonActionDialog.dismiss();
      }
    }
  }

  private class rechargeNowClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The credit screen returns under LOW_CREDIT_UPDATE, and that result refreshes the balance.
      Intent intent = new Intent(activity, CreditSelectActivity.class);
      startActivityForResult(intent, AppConstants.LOW_CREDIT_UPDATE);
      dismissDialog();
    }
  }

  private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String jsonResponse) {
      Logger.debug("Response: " + jsonResponse);
      MessageModel messageModel = responseParser.getSuccessModel(jsonResponse);
      // Only a reply of type Success updates the screen and preferences, and the card type is
      // stored empty.
      if (messageModel != null && messageModel.getType().equalsIgnoreCase("Success")) {
        txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
        appPreferenceManager.setCardType("");
        appPreferenceManager.setIsCardAvailable(true);
        appPreferenceManager.setCreditCardNo(cardNumber);
        appPreferenceManager.setFormattedCardNumber(cardNumber);
        txtEditCard.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        txtAddCard.setVisibility(View.GONE);

        // Messages are joined with commas and the last comma is dropped, so Card saved and Default
        // card become Card saved,Default card. With no messages, the dialog text is empty.
        String message = "";
        for (String msg : messageModel.getMessages()) {
          message += msg + ",";
        }

        if (message.lastIndexOf(',') != -1) {
          message = message.substring(0, message.lastIndexOf(','));
        }
        showDialog(message, "", true);
      }
    }
  }

  /**
   * Add Card API result listener
   */
  private class AddCardDelegate implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String jsonResponse) {
      AddCardResponseModel addCardResponseModel = gson.fromJson(jsonResponse, AddCardResponseModel.class);
      // The reply is accepted when its message is Card added successfully. (compared ignoring
      // case) or the response says a card is available. The server's number and type then fill the
      // label and preferences, and card mode is selected.
      if (addCardResponseModel != null && (addCardResponseModel.getMessage()
          .equalsIgnoreCase("Card added successfully.") || addCardResponseModel
          .isCardAvailable())) {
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
   * Started from onCreate, independently of the estimate request.
   */
  public void callPrebookingApi() {
    ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.callPrebookingApiTask(activity, new PrebookingApiCallResult());
    apiCallAsyncTask.execute(apiCallAsyncTask);
  }

  /**
   * Keeps the prebooking data: the stored card and the publishable key of the card screen.
   */
  private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String apiResponse) {
      prebookingResponseModel = responseParser.getPreBookingResponseModel(apiResponse);
    }
  }

  /**
   * Listener class for click on Add or Edit card
   */
  private class AddCardListener implements View.OnClickListener {
    @Override
    public void onClick(View arg0) {
      if (prebookingResponseModel != null) {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
          twoButtonActionDialog.dismiss();
        }

        // The Stripe card screen opens only if prebooking data with a publishable key exists, and
        // any open two-button dialog is closed first.
        if (prebookingResponseModel.getPkKey() != null) {
          Intent intent = new Intent(activity, AddStripeCardActivity.class);
          intent.putExtra("ISCARD", true);
          intent.putExtra("cardNumber", prebookingResponseModel.getCardNumber());
          intent.putExtra("STRIPE_PUBLISHABLE_KEY",
              prebookingResponseModel.getPkKey());
          // The result returns to onActivityResult under ADD_CARD_RESULT, which sends the card to
          // the server.
          startActivityForResult(intent, AppConstants.ADD_CARD_RESULT);
        }
      }
    }
  }

  /**
   * Navigates only when the reply has pending-payment details, CCAvenue details and a tour id that
   * is non-empty and not -1. An empty or -1 tour id shows nothing, while missing details show an
   * error toast.
   */
  private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String jsonResponse) {
      if (jsonResponse.contains("<!DOCTYPE html><html><head>")) {
        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
      } else {
        PendingPaymentResponseModel pendingPaymentDetailsModel =
            responseParser.getPendingPaymentResponseModel(jsonResponse);
        if (pendingPaymentDetailsModel != null
            && pendingPaymentDetailsModel.getPendingPaymentDetails() != null
            && pendingPaymentDetailsModel.getCcAvenueDetails() != null) {
          if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())
              && !pendingPaymentDetailsModel.getPendingPaymentDetails()
              .getTourId()
              .trim()
              .equals("-1")) {
            goToPendingPayment(jsonResponse);
          }
        } else {
          Toast.makeText(activity,
              activity.getResources().getString(R.string.something_went_wrong),
              Toast.LENGTH_LONG).show();
        }
      }
    }
  }
  /**
   * Mobile money counterpart of callPendingPaymentApiTask, reached through DialogDelegate.
   */
  public void callMobileMoneyPendingPaymentApiTask() {
    if (activity != null) {
      ApiCallAsyncTask pendingPaymentApiCallAsyncTask =
          AsyncTaskForRequest.getMobileMoneyPendingPaymentApiTask(activity, new MobileMoneyPendingPaymentApiCallResult());
      pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
      pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }
  }

  /**
   * Handles the activity stack the same way as goToPendingPayment, but opens
   * MobileMoneyPendingPaymentActivity.
   */
  private void goToMobileMoneyPendingPayment(final String json) {
    if (activity != null) {
      ApplicationController.activityStack.remove(activity);
      clearActivityStack();
    }
    Bundle bundle = new Bundle();
    bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", json);
    switchToActivity(activity, MobileMoneyPendingPaymentActivity.class, bundle);
  }

  /**
   * Follows the same rules as the CCAvenue reply, except that no gateway details are required.
   */
  private class MobileMoneyPendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String jsonResponse) {
      if (jsonResponse.contains("<!DOCTYPE html><html><head>")) {
        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
      } else {
        MobileMoneyPendingPaymentResponseModel pendingPaymentDetailsModel =
            responseParser.getMobileMoneyPendingPaymentResponseModel(jsonResponse);
        if (pendingPaymentDetailsModel != null
            && pendingPaymentDetailsModel.getPendingPaymentDetails() != null) {
          if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId())
              && !pendingPaymentDetailsModel.getPendingPaymentDetails()
              .getTourId()
              .trim()
              .equals("-1")) {
            goToMobileMoneyPendingPayment(jsonResponse);
          }
        } else {
          Toast.makeText(activity,
              activity.getResources().getString(R.string.something_went_wrong),
              Toast.LENGTH_LONG).show();
        }
      }
    }
  }
}
