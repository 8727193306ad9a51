/*
 * Shows the invoice of one past trip and lets the passenger rate it, save or remove the pickup and
 * destination as favourite places, and mark or unmark the driver as a favourite. onCreate reads
 * tourId and userTourId from the intent, then starts an async invoice request; its callback stores
 * the parsed TripInvoiceModel plus its status, date and totals in fields and only then calls
 * setDataInFields, which reads those fields while it fills and shows or hides the rows. The
 * favourite buttons share state: a non-empty pickupLocationId or destinationLocationId means that
 * end is saved, so a tap deletes it, otherwise it opens the add dialog, and isSource records which
 * end the pending add or delete result belongs to. After the rating screen returns RESULT_OK the
 * invoice is requested again and the views are filled afresh.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.lanritro.application.ApplicationController;
import com.lanritro.dialogs.AddUpdateLocationDialog;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.AddLocationResponseModel;
import com.lanritro.model.MessageModel;
import com.lanritro.model.TripInvoiceModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;
import com.lanritro.utils.ImageUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.PaymentGatewayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every request callback below is an inner class, so it writes straight into this activity's
 * fields and views when its response arrives.
 */
public class BookingHistoryInvoiceActivity extends AbstractFragmentActivity {

	/**
	 * Holds this activity; it is used as the Context for API tasks, resources, toasts and the
	 * add-location dialog.
	 */
	private Activity activity;

	private ImageButton ibtnPickup, ibtnDestination;

	private TextView txtTripId, txtTripDate, txtTripDistanceValue,
			txtTripDurationValue, txtWaitingTimeValue, txtDriverName,
			txtCarTypeValue, txtCarType, txtTripTotalFareValue,
			txtBillToCardValue, txtPaymentStatus, txtTripStats, txtFavDriver;

	private TextView txtPromoCode, txtPromoCodeValue, txtSurgeFare,
			txtSurgeFareValue, txtSurgePriceValue;
	private TextView txtCredits, txtCreditsValue, txtTotal;

	private ScrollView scrInvoiceScreen;

	private RelativeLayout rltLayoutCompleteFareBreakdown,
			rltLayoutBilledToCard, rltFareBreakdown;

	private LinearLayout lnLayoutTripFareStats, lnLayoutCancellationCharges,
			lnLayoutNoOfPassenger, lnLayoutDistance, lnLayoutWaitingTime;

	private RelativeLayout rltFav;

	private TextView txtTripSource;
	private TextView txtTripDestination;
	private TextView txtBaseFareValue;
	private TextView txtdistanceFareValue;
	private TextView txttimeFareValue;
	private TextView txtAmountCollectedValue;
	private TextView txtCancellationAmountCollectedValue;
	private TextView txtTotalValue;
	private TextView txtTotalTax;
	private TextView txtTotalTaxValue;

	private LinearLayout lnLayoutCancellationUsedCredits,
			lnLayoutCancellationTax, lnLayoutCancellationAmountCollected;
	private TextView txtCancellationFine, txtCancellationFineValue;
	private TextView txtCancellationUsedCreditsValue,
			txtCancellationUsedCreditsMinusSymbol, txtCancellationTaxValue;

	private TextView txtMinusSymbol;
	private TextView minimumFareText;
	private LinearLayout lnLayoutSurgePrice;
	private TextView txtNoOfPassengerValue;
	// Free Distance
	private LinearLayout lnLayoutFreeDistance;
	private TextView txtFreeDistanceValue;
	private TextView txtWaitingTimeFareValue;

	private TextView txtAdjustedAmount, txtAdjustedAmountValue,
			txtAdjustedAmountSymbolView;

	private SimpleDraweeView imgDriver;
	private HashMap<Marker, String> markerHasMap;
	private double minimumFare;
	private int defaultImageWidth;
	private Bitmap bitmap;
	/**
	 * Set from the invoice in the response callback before setDataInFields formats it as the trip
	 * date.
	 */
	private Long tripDateTime;

	/**
	 * Stays null until an invoice response parses; the click listeners return early while it is
	 * null.
	 */
	TripInvoiceModel tripInvoiceModel;
	private String tourId;
	private ImageView imgMapOverlay;
	private SimpleDraweeView imgStaticMap;

	/**
	 * Copied from the invoice before setDataInFields, which compares it without regard to case
	 * against the two cancellation statuses.
	 */
	private String tripStatus;
	private double sLat, sLng, dLng, dLat;

	/**
	 * Holds the most recent invoice request task; the other requests use local task variables.
	 */
	ApiCallAsyncTask apiCallAsyncTask;
	private AddUpdateLocationDialog addUpdateLocationDialog;

	/**
	 * Set by the pickup listener to true and by the destination listener to false before a request
	 * starts, and read by the add and delete results to pick which row, icon and id to update.
	 */
	private boolean isSource;
	private ImageView imgFavIcon;

	/**
	 * A non-empty value means the pickup is saved as a favourite, so the next tap deletes it; the
	 * delete result resets it to "" so the next tap adds instead.
	 */
	private String pickupLocationId;

	/**
	 * Same rule as pickupLocationId, applied to the destination button.
	 */
	private String destinationLocationId;
	/**
	 * Built by the tapped favourite listener; the add result reads its nickname and address from
	 * this field, not from the model passed to addLocation.
	 */
	private AddLocationModel addLocationModel;
	/**
	 * Starts false, and only a SUCCESS response to a mark or unmark request changes it, so the
	 * first tap after loading always sends a mark request.
	 */
	private boolean isDriverFav = false;
	/**
	 * Set to the matched car type id in setDataInFields; it stays "0" when the invoice's car type
	 * matches none of "1" to "5".
	 */
	private String carId = "0";
	private TextView txtDefaultMap;
	private String userTourId;
	/**
	 * Read again in onResume; it formats the trip id in setDataInFields.
	 */
	private NumberFormat formatter;
	/**
	 * Copied from the invoice total in the response callback.
	 */
	private double totalFare;
	private double discount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking_invoice);

		activity = this;
		formatter = ApplicationController.getNumberFormatter();

		// initUI runs first because the fav-driver listener set below needs txtFavDriver, which is
		// looked up there.
		initUI();
		setStatusBar();
		// The intent extras must be read before callTripInvoiceApi, which sends tourId with the
		// request.
		getValueFromBundle();
		setHeaderTypeface();
		callTripInvoiceApi();
		txtFavDriver.setOnClickListener(new onFavDriverClick());

	}

	/**
	 * This Method Initialize the Views on the Screen and also set the
	 * Typefaces.
	 */
	@Override
	public void initUI() {
		// Runs before the lookups below, which change header views inherited from
		// AbstractFragmentActivity.
		super.initUI();
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setVisibility(View.GONE);
		ibtnShare.setVisibility(View.GONE);
		txtHeader.setText(getResources().getString(
				R.string.header_booking_invoice));
		txtFavDriver = (TextView) findViewById(R.id.txt_fav_driver);
		imgFavIcon = (ImageView) findViewById(R.id.img_fav_icon);
		rltFav = (RelativeLayout) findViewById(R.id.rlt_fav);
		txtTripId = (TextView) findViewById(R.id.txt_trip_id);
		txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
		txtTripDate = (TextView) findViewById(R.id.txt_trip_date);
		txtTripSource = (TextView) findViewById(R.id.txt_pickup_address);
		txtTripDestination = (TextView) findViewById(R.id.txt_destination_address);
		txtTripDistanceValue = (TextView) findViewById(R.id.txt_distance_value);
		txtTripDurationValue = (TextView) findViewById(R.id.txt_duration_value);
		txtWaitingTimeValue = (TextView) findViewById(R.id.txt_waitingTime_value);

		txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
		txtCarType = (TextView) findViewById(R.id.txt_car_type);

		txtTripTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);
		txtTripTotalFareValue.setTypeface(typefaceRegularRound, Typeface.BOLD);

		txtBillToCardValue = (TextView) findViewById(R.id.txt_billed_to_card_value);
		txtTripStats = (TextView) findViewById(R.id.txt_trip_stats);
		txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
		txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
		txtCredits = (TextView) findViewById(R.id.txt_credits);
		txtCreditsValue = (TextView) findViewById(R.id.txt_credits_value);
		txtTotal = (TextView) findViewById(R.id.txt_pay);
		txtTotalValue = (TextView) findViewById(R.id.txt_pay_value);
		lnLayoutTripFareStats = (LinearLayout) findViewById(R.id.ln_trip_details_basic);
		rltLayoutCompleteFareBreakdown = (RelativeLayout) findViewById(R.id.rl_complete_fare_breakdown);
		imgDriver = (SimpleDraweeView) findViewById(R.id.img_driver_image);

		// This local shadows the field yet finds the same view id, so the bold typeface lands on
		// the view the field refers to.
		TextView txtTripStats = (TextView) findViewById(R.id.txt_trip_stats);
		txtTripStats.setTypeface(typefaceRegularRound, Typeface.BOLD);

		lnLayoutCancellationCharges = (LinearLayout) findViewById(R.id.ln_layout_cancellation_fine);
		txtCancellationFine = (TextView) findViewById(R.id.txt_cancellation_fine);
		txtCancellationFineValue = (TextView) findViewById(R.id.txt_cancellation_fine_value);
		rltLayoutBilledToCard = (RelativeLayout) findViewById(R.id.rlt_layout_invoice_billed_to_card);
		// This row is hidden here and no code in this class shows it again.
		rltLayoutBilledToCard.setVisibility(View.GONE);

		scrInvoiceScreen = (ScrollView) findViewById(R.id.scr_booking_invoice);
		ibtnShare.setVisibility(View.GONE);
		txtPaymentStatus = (TextView) findViewById(R.id.txt_payment_status);

		txtBaseFareValue = (TextView) findViewById(R.id.txt_base_fare_value);
		txtdistanceFareValue = (TextView) findViewById(R.id.txt_distance_fare_value);
		txttimeFareValue = (TextView) findViewById(R.id.txt_time_fare_value);
		txtAmountCollectedValue = (TextView) findViewById(R.id.txt_amount_collected_value);

		txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);
		minimumFareText = (TextView) findViewById(R.id.txt_minimumfare_text);

		rltFareBreakdown = (RelativeLayout) findViewById(R.id.rlt_fare_breakdown);
		imgStaticMap = (SimpleDraweeView) findViewById(R.id.img_static_map);
		txtDefaultMap = (TextView) findViewById(R.id.txt_default_map);

		lnLayoutCancellationUsedCredits = (LinearLayout) findViewById(R.id.ln_layout_cancellation_used_credits);
		lnLayoutCancellationTax = (LinearLayout) findViewById(R.id.ln_layout_cancellation_tax);
		lnLayoutCancellationAmountCollected = (LinearLayout) findViewById(R.id.ln_layout_cancellation_amount_collected);
		txtCancellationUsedCreditsValue = (TextView) findViewById(R.id.txt_cancellation_used_credits_value);
		txtCancellationUsedCreditsMinusSymbol = (TextView) findViewById(R.id.txt_cancellation_used_credits_minus_symbol);

		txtCancellationTaxValue = (TextView) findViewById(R.id.txt_cancellation_tax_value);
		txtCancellationAmountCollectedValue = (TextView) findViewById(R.id.txt_cancellation_amount_collected_value);

		txtTotalTax = (TextView) findViewById(R.id.txt_total_tax);
		txtTotalTaxValue = (TextView) findViewById(R.id.txt_total_tax_value);

		lnLayoutFreeDistance = (LinearLayout) findViewById(R.id.ln_layout_free_distance);
		txtFreeDistanceValue = (TextView) findViewById(R.id.txt_free_distance_value);

		txtWaitingTimeFareValue = (TextView) findViewById(R.id.txt_waiting_time_fare_value);

		ibtnPickup = (ImageButton) findViewById(R.id.ibtn_pickup_fav);
		ibtnDestination = (ImageButton) findViewById(R.id.ibtn_destination_fav);
		lnLayoutSurgePrice = (LinearLayout) findViewById(R.id.ln_layout_surge_price);
		txtSurgePriceValue = (TextView) findViewById(R.id.txt_surge_price_value);

		txtSurgeFare = (TextView) findViewById(R.id.txt_surge_fare);
		txtSurgeFareValue = (TextView) findViewById(R.id.txt_surge_fare_value);

		lnLayoutNoOfPassenger = (LinearLayout) findViewById(R.id.ln_layout_no_of_passenger);
		lnLayoutDistance = (LinearLayout) findViewById(R.id.ln_layout_distance);
		lnLayoutWaitingTime = (LinearLayout) findViewById(R.id.ln_layout_waitingTime);
		txtNoOfPassengerValue = (TextView) findViewById(R.id.txt_no_of_passenger_value);

		txtAdjustedAmount = (TextView) findViewById(R.id.txt_adjusted_amount);
		txtAdjustedAmountValue = (TextView) findViewById(R.id.txt_adjusted_amount_value);
		txtAdjustedAmountSymbolView = (TextView) findViewById(R.id.txt_adjusted_amount_symbol_view);
		// Runs last because it wires ibtnPickup and ibtnDestination, which are looked up just
		// above.
		setListeners();
	}

	/**
	 * Either extra may be missing and come back null; a null userTourId is later taken from the
	 * invoice itself.
	 */
	private void getValueFromBundle() {
		tourId = getIntent().getStringExtra("tourId");
		userTourId = getIntent().getStringExtra("userTourId");
	}

	/**
	 * This Method hits the Api to fetch the Trip Invoice based upon the tourId.
	 */
	private void callTripInvoiceApi() {
		// The response goes to TripInvoiceApiCallResult; onActivityResult calls this method again
		// after a successful rating.
		TripInvoiceApiCallResult tripInvoiceApiCallResult = new TripInvoiceApiCallResult();

		apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId,
				activity, tripInvoiceApiCallResult);

		// The task is passed itself as its argument, the same way every other request in this
		// class is started.
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * This Method sets data in the fields after fetching the TripInvoiceModel
	 * from the invoice response.
	 */
	private void setDataInFields(TripInvoiceModel tripInvoiceModel) {

		// With "#" and US symbols each amount is rounded to a whole number with no grouping, and
		// the output always parses back with Double.parseDouble; the default rounding is
		// half-even, so 12.5 gives "12" and 13.5 gives "14".
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("#", otherSymbols);

		// Each car type id from "1" to "5" picks a label and sets carId; only "4" also changes the
		// row title, to service type, and any other id leaves both views and carId unchanged.
		if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("1")) {
			txtCarTypeValue
					.setText(activity.getResources().getString(R.string.cartype_1));
			carId = "1";
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("2")) {
			txtCarTypeValue
					.setText(activity.getResources().getString(R.string.cartype_2));
			carId = "2";
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("3")) {
			txtCarTypeValue
					.setText(activity.getResources().getString(R.string.cartype_3));
			carId = "3";
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("4")) {
			txtCarTypeValue.setText(activity.getResources().getString(
					R.string.cartype_4));
			txtCarType
					.setText(activity.getResources().getString(R.string.service_type));
			carId = "4";
		} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("5")) {
			txtCarTypeValue
					.setText(activity.getResources().getString(R.string.cartype_5));
			carId = "5";
		}

		// Ride-share invoices drop the distance, free distance, waiting time and fare breakdown
		// rows; the passenger count row is shown only when the count is non-empty and parses above
		// zero.
		if (tripInvoiceModel.isRideShareTour()) {
			lnLayoutFreeDistance.setVisibility(View.GONE);
			lnLayoutWaitingTime.setVisibility(View.GONE);
			lnLayoutDistance.setVisibility(View.GONE);
			rltFareBreakdown.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(tripInvoiceModel.getRideShareNoOfPassenger())) {
				int noOfPassenger = Integer.parseInt(tripInvoiceModel
						.getRideShareNoOfPassenger());

				if (noOfPassenger > 0) {
					lnLayoutNoOfPassenger.setVisibility(View.VISIBLE);
					txtNoOfPassengerValue.setText(""
							+ tripInvoiceModel.getRideShareNoOfPassenger());
				}
			}
		}

		loadSaticMap(tripInvoiceModel.getStaticMapImgUrl());

		// The pattern puts the date and the 12-hour time on two lines, e.g. "03/07/2024, " then
		// "09:15 PM".
		txtTripDate.setText(DateUtils.getInstance().getDateFromLong(
				tripDateTime, "MM/dd/yyyy, \n" + "hh:mm aa"));
		// An id passed in the intent wins; the invoice supplies it only when the intent had none.
		if (userTourId == null) {
			userTourId = tripInvoiceModel.getUserTourId();
		}

		// userTourId must hold an integer string, because it is parsed with Integer.parseInt
		// before the shared formatter prints it.
		txtTripId.setText(getResources().getString(R.string.trip_id_msg) + " "
				+ formatter.format(Integer.parseInt(userTourId)) + ".");
		txtDriverName.setText(tripInvoiceModel.getFirstName());
		txtTripSource.setText(tripInvoiceModel.getSourceAddress());
		txtTripDestination.setText(tripInvoiceModel.getDestinationAddress());

		// When the destination is a saved favourite its id is stored, so the next tap deletes it,
		// and the plain address set above is replaced by a bold nickname over the favourite's
		// address.
		if (tripInvoiceModel.getDestinationFavouriteLocationsModel() != null) {
			ibtnDestination.setImageResource(R.drawable.icon_fav);
			destinationLocationId = tripInvoiceModel
					.getDestinationFavouriteLocationsModel()
					.getFavouriteLocationsId();
			txtTripDestination.setText(Html.fromHtml("<B>"
					+ tripInvoiceModel.getDestinationFavouriteLocationsModel()
							.getFavouriteNickname()
					+ "</B><br>"
					+ tripInvoiceModel.getDestinationFavouriteLocationsModel()
							.getFavouriteAddress()));

		}

		// Same handling for the pickup: stored id, filled icon, and nickname over address in place
		// of the plain source address.
		if (tripInvoiceModel.getPickupFavouriteLocationsModel() != null) {
			ibtnPickup.setImageResource(R.drawable.icon_fav);
			pickupLocationId = tripInvoiceModel
					.getPickupFavouriteLocationsModel().getFavouriteLocationsId();
			txtTripSource.setText(Html.fromHtml("<B>"
					+ tripInvoiceModel.getPickupFavouriteLocationsModel()
							.getFavouriteNickname()
					+ "</B><br>"
					+ tripInvoiceModel.getPickupFavouriteLocationsModel()
							.getFavouriteAddress()));
		}

		// The distance is converted with the unit factor from the app settings, rounded to a whole
		// number, then printed through the shared formatter with the unit name; e.g. a converted
		// 4.72 becomes 5.
		try {
			double distance = Double.parseDouble(tripInvoiceModel.getDistance());
			double distanceValue = CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData())
					.getDistanceUnits();
			distance = CommonUtils.convertDistance(distance, distanceValue);
			distance = Double.parseDouble(decimalFormat.format(distance));

			txtTripDistanceValue.setText(formatter.format(distance)
					+ " "
					+ CommonUtils.getSettingsApiModel(
							appPreferenceManager.getAppSettingsData())
							.getDistanceType().trim());

			// The free distance goes through the same conversion but is printed with decimalFormat
			// alone.
			double freeDistance = tripInvoiceModel.getFreeDistance();
			double freeDistanceValue = CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData())
					.getDistanceUnits();
			freeDistance = CommonUtils.convertDistance(freeDistance,
					freeDistanceValue);

			// A free distance of zero or less hides the row.
			if (freeDistance > 0) {

				txtFreeDistanceValue.setText(decimalFormat
						.format(freeDistance)
						+ " "
						+ CommonUtils.getSettingsApiModel(
								appPreferenceManager.getAppSettingsData())
								.getDistanceType().trim());
			} else {
				lnLayoutFreeDistance.setVisibility(View.GONE);
			}
		} catch (Exception ex) {

		}

		double initialFare = tripInvoiceModel.getInitialFare();
		double bookingFees = tripInvoiceModel.getBookingFees();
		// The base fare row joins two charges, e.g. an initial fare of 40 and booking fees of 10
		// show as 50.
		double baseFare = initialFare + bookingFees;
		double distanceFare = tripInvoiceModel.getDistanceFare();
		double timeFare = tripInvoiceModel.getTimeFare();
		double promocodeValue = tripInvoiceModel.getPromoDiscount();
		double creditsValue = tripInvoiceModel.getUsedCredits();
		double fareValue = tripInvoiceModel.getTotal();
		double adjustedAmount = tripInvoiceModel.getFareAdjustedAmount();

		Log.d("FareBreakdown", "Initial fare: " + initialFare);
		Log.d("FareBreakdown", "Booking fees: " + bookingFees);
		Log.d("FareBreakdown", "Base fare: " + baseFare);
		Log.d("FareBreakdown", "Distance fare: " + distanceFare);
		Log.d("FareBreakdown", "Time fare: " + timeFare);
		Log.d("FareBreakdown", "Fare: " + fareValue);
		Log.d("FareBreakdown", "Promocode: " + promocodeValue);
		Log.d("FareBreakdown", "Credits: " + creditsValue);

		// Every amount row follows one pattern: the trimmed currency symbol from the app settings,
		// a space, and the whole-number amount; the settings model is fetched again for each row.
		txtBaseFareValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " " + decimalFormat.format(baseFare));

		txtdistanceFareValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel.getDistanceFare()));

		txttimeFareValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " " + decimalFormat.format(tripInvoiceModel.getTimeFare()));

		// Replaces the raw minimum fare stored by the response callback with its whole-number
		// rounding, e.g. 49.6 becomes 50.
		minimumFare = Double
				.parseDouble(decimalFormat.format(tripInvoiceModel
						.getMinimumFare()));

		txtWaitingTimeFareValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel
						.getArrivedWaitingTimeFare()));

		txtTotalValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " " + decimalFormat.format(tripInvoiceModel.getTotal()));

		txtPromoCodeValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel.getPromoDiscount()));

		txtCreditsValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " " + decimalFormat.format(creditsValue));

		// Used credits above zero show a "-" sign; a negative value shows "+" with its absolute
		// amount, e.g. -20 shows "+" and 20; zero hides the sign with INVISIBLE, so its space
		// stays in the row.
		if (creditsValue > 0) {
			txtMinusSymbol.setText("-");

		} else {
			txtMinusSymbol.setText("+");
			if (creditsValue != 0) {
				txtCreditsValue.setText(CommonUtils.getSettingsApiModel(
						appPreferenceManager.getAppSettingsData())
						.getCurrencySymbol().trim()
						+ " "
						+ decimalFormat.format(-1 * creditsValue));
			} else {
				txtMinusSymbol.setVisibility(View.INVISIBLE);
			}

		}

		// The tax row appears only when the tax amount is above zero.
		if (tripInvoiceModel.getTotalTaxAmount() > 0) {
			txtTotalTaxValue.setText(CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData())
					.getCurrencySymbol().trim()
					+ " "
					+ decimalFormat.format(tripInvoiceModel.getTotalTaxAmount()));
		} else {
			txtTotalTax.setVisibility(View.GONE);
			txtTotalTaxValue.setVisibility(View.GONE);
		}

		// With surge pricing the surge fare and the multiplier text from the x_surge string are
		// shown; a null multiplier leaves that text as laid out. Without surge all three surge
		// views are hidden.
		if (tripInvoiceModel.isSurgePriceApplied()) {
			txtSurgeFareValue.setText(CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData())
					.getCurrencySymbol().trim()
					+ " "
					+ decimalFormat.format(tripInvoiceModel.getSurgeFare()));

			if (tripInvoiceModel.getSurgePrice() != null) {
				txtSurgePriceValue
						.setText(String.format(
								activity.getString(R.string.x_surge), ""
										+ tripInvoiceModel.getSurgePrice()));

			}
		} else {
			lnLayoutSurgePrice.setVisibility(View.GONE);
			txtSurgeFare.setVisibility(View.GONE);
			txtSurgeFareValue.setVisibility(View.GONE);
		}

		// adjusted amount handling

		if (adjustedAmount != 0) {
			txtAdjustedAmountValue.setVisibility(View.VISIBLE);
			txtAdjustedAmount.setVisibility(View.VISIBLE);

			if (adjustedAmount < 0) {
				txtAdjustedAmountSymbolView.setVisibility(View.VISIBLE);
				txtAdjustedAmountSymbolView.setText(activity
						.getString(R.string.symbol_minus));
			} else {
				txtAdjustedAmountSymbolView.setVisibility(View.GONE);

			}

			txtAdjustedAmountValue.setText(CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData())
					.getCurrencySymbol().trim()
					+ " "
					+ decimalFormat.format(Math.abs(tripInvoiceModel
							.getFareAdjustedAmount())));
		} else {
			txtAdjustedAmountValue.setVisibility(View.GONE);
			txtAdjustedAmount.setVisibility(View.GONE);
		}

		txtAmountCollectedValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " "
				+ decimalFormat.format(tripInvoiceModel
						.getFinalAmountCollected()));

		// Duration and waiting time are cast to long before formatting, so any fractional part is
		// dropped.
		txtTripDurationValue.setText(DateUtils
				.calculateTripDurationForInvoice((long) tripInvoiceModel
						.getDuration()));

		txtWaitingTimeValue.setText(DateUtils
				.calculateTripDurationForInvoice((long) tripInvoiceModel
						.getWaitingTime()));

		// The headline total shows the subtotal, while the total row further down shows getTotal.
		txtTripTotalFareValue.setText(CommonUtils.getSettingsApiModel(
				appPreferenceManager.getAppSettingsData()).getCurrencySymbol()
				.trim()
				+ " " + decimalFormat.format(tripInvoiceModel.getSubTotal()));

		// CCAvenue and mobile money both use the CCAvenue status display, which can turn the text
		// red; any other provider uses the Stripe display.
		if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity))
			showCCAvenuePaymentStatus();
		else if (PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity))
			showCCAvenuePaymentStatus();
		else
			showStripePaymentStatus();

		// Both cancellation statuses turn the invoice into a cancellation summary: fine, message,
		// amount collected, tax, and used credits are shown, and the normal trip stats and full
		// breakdown are hidden.
		if (tripStatus.equalsIgnoreCase("cancelled by passenger")
				|| tripStatus.equalsIgnoreCase("passenger unavailable")) {

			lnLayoutCancellationCharges.setVisibility(View.VISIBLE);
			txtCancellationFine.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setText(CommonUtils.getSettingsApiModel(
					appPreferenceManager.getAppSettingsData())
					.getCurrencySymbol().trim()
					+ " "
					+ decimalFormat.format(tripInvoiceModel.getFine()));

			if (tripStatus.equalsIgnoreCase("cancelled by passenger")) {
				txtTripStats.setText(activity.getResources().getString(
						R.string.you_cancelled_trip_msg));

			} else {
				txtTripStats.setText(activity.getResources().getString(
						R.string.charges_dueto_absence));
			}
			lnLayoutCancellationAmountCollected.setVisibility(View.VISIBLE);
			txtCancellationAmountCollectedValue.setText(CommonUtils
					.getSettingsApiModel(
							appPreferenceManager.getAppSettingsData())
					.getCurrencySymbol().trim()
					+ " "
					+ decimalFormat.format(tripInvoiceModel
							.getFinalAmountCollected()));
			// The value view is made visible here, but its row becomes visible only in the two
			// non-zero branches below.
			txtCancellationUsedCreditsValue.setVisibility(View.VISIBLE);

			if (tripInvoiceModel.getTotalTaxAmount() > 0) {
				lnLayoutCancellationTax.setVisibility(View.VISIBLE);
				txtCancellationTaxValue.setText(CommonUtils
						.getSettingsApiModel(
								appPreferenceManager.getAppSettingsData())
						.getCurrencySymbol().trim()
						+ " "
						+ decimalFormat.format(tripInvoiceModel
								.getTotalTaxAmount()));
			}

			// The used credits follow the same sign rule as the credits row above: zero hides the
			// sign, a negative value shows "+", and a positive value shows "-", with the absolute
			// amount in each case.
			if (tripInvoiceModel.getUsedCredits() == 0) {
				txtCancellationUsedCreditsMinusSymbol
						.setVisibility(View.INVISIBLE);
				txtCancellationUsedCreditsValue.setText(CommonUtils
						.getSettingsApiModel(
								appPreferenceManager.getAppSettingsData())
						.getCurrencySymbol().trim()
						+ " "
						+ decimalFormat.format(Math.abs(tripInvoiceModel
								.getUsedCredits())));
			} else if (tripInvoiceModel.getUsedCredits() < 0) {
				lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol
						.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setText(activity
						.getString(R.string.symbol_plus));
				txtCancellationUsedCreditsValue
						.setText(CommonUtils
								.getSettingsApiModel(
										appPreferenceManager
												.getAppSettingsData())
								.getCurrencySymbol().trim()
								+ " "
								+ decimalFormat.format(Math
										.abs(tripInvoiceModel.getUsedCredits())));
			} else {
				lnLayoutCancellationUsedCredits.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol
						.setVisibility(View.VISIBLE);
				txtCancellationUsedCreditsMinusSymbol.setText(activity
						.getString(R.string.symbol_minus));
				txtCancellationUsedCreditsValue
						.setText(CommonUtils
								.getSettingsApiModel(
										appPreferenceManager
												.getAppSettingsData())
								.getCurrencySymbol().trim()
								+ " "
								+ decimalFormat.format(Math
										.abs(tripInvoiceModel.getUsedCredits())));
			}

			// The cancellation message is drawn in black.
			txtTripStats.setTextColor(Color.BLACK);
			lnLayoutTripFareStats.setVisibility(View.GONE);
			rltLayoutCompleteFareBreakdown.setVisibility(View.GONE);
		}

		loadDriverImage(tripInvoiceModel.getdPhotoUrl());

	}

	/**
	 * Reads the tripInvoiceModel field, not a parameter, so the response callback must assign it
	 * before setDataInFields runs. Only an unpaid card payment turns the status red; otherwise the
	 * colour is left as it was. The status row is shown only when the status text is non-empty.
	 */
	private void showCCAvenuePaymentStatus() {

		if (tripInvoiceModel.isCard() && !tripInvoiceModel.isPaymentPaid()) {
			txtPaymentStatus.setTextColor(Color.RED);
		}

		if (!TextUtils.isEmpty(tripInvoiceModel.getPaymentStatus())) {
			txtPaymentStatus.setVisibility(View.VISIBLE);
			txtPaymentStatus.setText(tripInvoiceModel.getPaymentStatus());
		} else {
			txtPaymentStatus.setVisibility(View.GONE);
		}

	}

	/**
	 * Same status row as the CCAvenue variant, without the red colouring.
	 */
	private void showStripePaymentStatus() {

		if (!TextUtils.isEmpty(tripInvoiceModel.getPaymentStatus())) {
			txtPaymentStatus.setVisibility(View.VISIBLE);
			txtPaymentStatus.setText(tripInvoiceModel.getPaymentStatus());
		} else {
			txtPaymentStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * This Method Set the driver image in the imageview and loads it with
	 * Fresco.
	 */
	private void loadDriverImage(String dPhotoUrl) {
		// The URL is the server base address plus project name with the relative photo path
		// appended; an empty path shows the bundled profile picture and makes no request.
		String IMGUrl = AbstractApiModel.SERVER_BASE_IP
				+ AbstractApiModel.SERVER_BASE_PROJECT_NAME;

		if (!TextUtils.isEmpty(dPhotoUrl)) {

			IMGUrl = IMGUrl + dPhotoUrl;
			ImageUtils.setPlaceHolderFresco(imgDriver);

			imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(IMGUrl));

		} else {
			imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
		}

	}

	/**
	 * Converts 35 dp to pixels with the display density and logs the results, e.g. density 2.0
	 * gives 70 px for both width and height; it changes no view.
	 */
	private void setMapHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float densityScale = dm.density;

		float scaledWidth = 35 * densityScale;
		float scaledHeight = 35 * densityScale;

		Logger.debug("Density Scale---> " + densityScale);
		Logger.debug("Scaled Width---> " + scaledWidth);
		Logger.debug("Scaled Height---> " + scaledHeight);

	}

	private void setListeners() {

		// The rate button is made visible and wired here; its listener does nothing until the
		// invoice has loaded.
		btnRate.setOnClickListener(new RatingButtonOnClickListener());
		btnRate.setVisibility(View.VISIBLE);

		ibtnDestination.setOnClickListener(new addDestinationLocationListener());
		ibtnPickup.setOnClickListener(new addSourceLocationListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK from the rating screen, matched by RATE_TRIP_PROCESS, triggers a fresh invoice
		// request, so the views are refilled from the new response.
		if (resultCode == Activity.RESULT_OK) {
			// returning from the rating screen
			if (requestCode == AppConstants.RATE_TRIP_PROCESS) {
				callTripInvoiceApi();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The formatter is read again on every resume, so a later invoice load prints the trip id
		// with the current formatter.
		formatter = ApplicationController.getNumberFormatter();
	}

	/**
	 * Mark Driver Fav
	 */
	private void markFavCall() {

		// Sends the invoice's driver id; MarkFavApi updates isDriverFav and the star only on a
		// SUCCESS response. The calling listener checks that the invoice has loaded.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.markDriverFavApiTask(activity, tripInvoiceModel.getDriverId(),
						new MarkFavApi());
		apiCallAsyncTask.setProgressBarMessage(activity.getResources()
				.getString(R.string.wait));
		apiCallAsyncTask.execute(apiCallAsyncTask);

	}

	/**
	 * Unmark Driver Fav
	 */
	private void unmarkFavCall() {

		// Mirror of markFavCall; UnMarkFavApi resets the favourite state on SUCCESS.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.unmarkDriverFavApiTask(activity,
						tripInvoiceModel.getDriverId(), new UnMarkFavApi());
		apiCallAsyncTask.setProgressBarMessage(activity.getResources()
				.getString(R.string.wait));
		apiCallAsyncTask.execute(apiCallAsyncTask);

	}

	/**
	 * This method loads the static map image of the trip, or the default map
	 * when there is none.
	 */
	private void loadSaticMap(String staticMapImgUrl) {

		// Uses the same base URL pattern as the driver photo; with no map path the default map
		// label and the bundled map image are shown instead.
		String IMGUrl = AbstractApiModel.SERVER_BASE_IP
				+ AbstractApiModel.SERVER_BASE_PROJECT_NAME;

		if (!TextUtils.isEmpty(staticMapImgUrl)) {
			txtDefaultMap.setVisibility(View.GONE);
			IMGUrl = IMGUrl + staticMapImgUrl;

			ImageUtils.setPlaceHolderFresco(imgStaticMap);

			imgStaticMap.setImageURI(ImageUtils.setImageUriNetworkUrl(IMGUrl));
		} else {
			txtDefaultMap.setVisibility(View.VISIBLE);
			imgStaticMap.setImageResource(R.drawable.img_default_map);
		}

	}

	/**
	 * This method will call api to add fav locations
	 */

	public void addLocation(AddLocationModel addLocationModel) {

		// Starts the add request; its result reads isSource and the addLocationModel field, so the
		// tapped listener must have set both beforehand.
		AddLocationApiTask(addLocationModel);
	}

	/**
	 * This method will call api to add fav locations
	 */
	private void AddLocationApiTask(AddLocationModel addLocationModel) {
		ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest
				.addLocationApiTask(activity, new AddLocationApiCallResult(),
						addLocationModel);
		// Shows the wait message while the request runs.
		carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));

		carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);

	}

	private class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {

		public AddLocationApiCallResult() {
		}

		@Override
		public void apiCallResult(String result) {

			// A response that fails to parse changes nothing. On success the tapped end gets the
			// filled icon, the bold nickname over the address, a toast with the server message,
			// and the new id, so its next tap deletes it.
			AddLocationResponseModel addLocationResponseModel = responseParser
					.getAddLocationResponseModel(result);

			if (addLocationResponseModel != null) {
				if (isSource) {
					ibtnPickup.setImageResource(R.drawable.icon_fav);
					txtTripSource
							.setText(Html.fromHtml("<B>"
									+ addLocationModel.getFavouriteNickname()
									+ "</B><br>"
									+ addLocationModel.getFavouriteAddress()));
					Toast.makeText(activity,
							addLocationResponseModel.getMessage(),
							Toast.LENGTH_LONG).show();
					pickupLocationId = addLocationResponseModel
							.getFavouriteLocationsId();
				} else {
					ibtnDestination.setImageResource(R.drawable.icon_fav);
					txtTripDestination
							.setText(Html.fromHtml("<B>"
									+ addLocationModel.getFavouriteNickname()
									+ "</B><br>"
									+ addLocationModel.getFavouriteAddress()));
					Toast.makeText(activity,
							addLocationResponseModel.getMessage(),
							Toast.LENGTH_LONG).show();
					destinationLocationId = addLocationResponseModel
							.getFavouriteLocationsId();
				}

			}

		}
	}

	/**
	 * This method will call api to remove fav locations
	 */
	private void deleteLocationsApiCall(final String id) {

		// The id is the stored pickup or destination favourite id chosen by the tapped listener.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.removeLocationsApiTask(activity, id,
						new deleteLocationsApiResult());

		apiCallAsyncTask.execute(apiCallAsyncTask);

	}

	/**
	 * This class implements Api Call in which get response
	 */
	private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {

		public deleteLocationsApiResult() {
		}

		@Override
		public void apiCallResult(String result) {

			// On success the first server message is toasted, the tapped end's id is reset to ""
			// so its next tap adds, the icon returns to the hollow one, and the plain address is
			// restored.
			MessageModel messageModel = responseParser.getSuccessModel(result);

			if (messageModel != null) {
				Toast.makeText(activity, messageModel.getMessages()[0],
						Toast.LENGTH_LONG).show();
				if (isSource) {
					pickupLocationId = "";
					ibtnPickup.setImageResource(R.drawable.icon_fav_top);
					// a favourite added on this screen has no favourite model
					String address = tripInvoiceModel
							.getPickupFavouriteLocationsModel() != null ? tripInvoiceModel
							.getPickupFavouriteLocationsModel()
							.getFavouriteAddress() : tripInvoiceModel
							.getSourceAddress();
					txtTripSource.setText(Html.fromHtml(address));
				} else {
					destinationLocationId = "";
					ibtnDestination.setImageResource(R.drawable.icon_fav_top);
					String address = tripInvoiceModel
							.getDestinationFavouriteLocationsModel() != null ? tripInvoiceModel
							.getDestinationFavouriteLocationsModel()
							.getFavouriteAddress() : tripInvoiceModel
							.getDestinationAddress();
					txtTripDestination.setText(Html.fromHtml(address));
				}

			}
		}

	}

	/**
	 * This class implements Api Call in which get response
	 */
	private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {

		public TripInvoiceApiCallResult() {
		}

		@Override
		public void apiCallResult(String result) {
			// The error-dialog listener is attached only for this parse, so pressing OK on an
			// invoice error finishes the screen; it is removed right after so later parses through
			// the same responseParser do not carry it.
			Logger.debug("Invoice response : " + result);

			responseParser
					.setAlertDialogListener(new ApiErrorOkButtonListener());
			tripInvoiceModel = responseParser.getTripInvoiceModel(result);
			responseParser.setAlertDialogListener(null);

			/**
			 * check the tripInvoiceModel is not null then set data on the
			 * fields && update the trip in database
			 */
			if (tripInvoiceModel != null) {

				// Status, date and totals are stored before setDataInFields because it and the
				// payment status methods read these fields rather than their argument.
				TripInvoiceModel.updateInvoice(tourId, result);
				totalFare = tripInvoiceModel.getTotal();
				minimumFare = tripInvoiceModel.getMinimumFare();

				tripStatus = tripInvoiceModel.getStatus();

				tripDateTime = tripInvoiceModel.getDateTime();

				setDataInFields(tripInvoiceModel);
			}
		}
	}

	/**
	 * Chooses mark or unmark from isDriverFav, so the request sent depends on the last SUCCESS
	 * response, not on the invoice.
	 */
	private class onFavDriverClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			/** check driver is fav or not **/
			if (tripInvoiceModel == null) {
				return;
			}
			if (isDriverFav) {
				unmarkFavCall();

			} else {
				markFavCall();
			}
		}
	}

	/**
	 * This class listen the Default Dialog OK Button which is called in the
	 * following methods: 1. tripInvoiceApi call
	 */
	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

		public ApiErrorOkButtonListener() {
		}

		/**
		 * finish the activity if the invoice response returns error
		 */
		@Override
		public void onAlertDialogOkButtonListener() {

			finish();
		}
	}

	/**
	 * This class implements Api Call in which response get and perform the mark
	 * fav operation.
	 */
	private class MarkFavApi implements ApiCallAsyncTaskDelegate {

		public MarkFavApi() {
		}

		@Override
		public void apiCallResult(String result) {
			// The response is read as a MessageModel; only a type equal to "SUCCESS", ignoring
			// case, switches the driver to favourite, and any other type leaves the text, the star
			// and isDriverFav unchanged.
			Gson gson = new Gson();
			MessageModel messageModel = gson.fromJson(result,
					MessageModel.class);
			if (messageModel != null) {
				if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
					isDriverFav = true;
					txtFavDriver.setText(getString(R.string.make_driver_unfav));
					imgFavIcon.setImageResource(R.drawable.star_yellow_icon);
				}
			}
		}
	}

	/**
	 * This class implements Api Call in which response get and perform the
	 * unmark fav operation.
	 */
	private class UnMarkFavApi implements ApiCallAsyncTaskDelegate {

		public UnMarkFavApi() {
		}

		@Override
		public void apiCallResult(String result) {
			// Mirrors MarkFavApi: on SUCCESS the driver is shown as not favourite again.
			Gson gson = new Gson();
			MessageModel messageModel = gson.fromJson(result,
					MessageModel.class);
			if (messageModel != null) {

				if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
					isDriverFav = false;
					txtFavDriver.setText(getString(R.string.make_driver_favourite));
					imgFavIcon.setImageResource(R.drawable.star_icon);
				}

			}
		}
	}

	/**
	 * Sends the ids, status and the whole invoice model as JSON to RateTripActivity, and waits for
	 * a result under RATE_TRIP_PROCESS so onActivityResult can reload the invoice.
	 */
	public class RatingButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (tripInvoiceModel != null) {
				Intent in = new Intent(activity, RateTripActivity.class);
				in.putExtra("tourId", tourId);
				in.putExtra("userTourId", userTourId);
				in.putExtra("IS_FROM_INVOICE", true);
				in.putExtra("trip_status", tripStatus);
				in.putExtra("userTourJson", new Gson().toJson(tripInvoiceModel));
				startActivityForResult(in, AppConstants.RATE_TRIP_PROCESS);
			}
		}
	}

	/**
	 * Toggles the destination favourite: a stored id sends a delete, otherwise an add model is
	 * built from the invoice's destination address and coordinates, with an empty place id, marked
	 * not-source, and opened in the dialog in "ADD" mode.
	 */
	private class addDestinationLocationListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps before the invoice has loaded do nothing.
			if (tripInvoiceModel == null) {
				return;
			}
			// Set before either request so the result updates the destination row.
			isSource = false;

			if (destinationLocationId != null
					&& destinationLocationId.length() > 0) {
				deleteLocationsApiCall(destinationLocationId);
			} else {
				
				addLocationModel = new AddLocationModel();
				addLocationModel
						.setFavouriteAddress(tripInvoiceModel
								.getDestinationAddress());
				addLocationModel.setFavouriteLatitude(tripInvoiceModel
						.getDestinationLatitude());
				addLocationModel.setFavouriteLongitude(tripInvoiceModel
						.getDestinationLongitude());
				addLocationModel.setFavouritePlaceId("");
				addLocationModel.setSource(false);
				addLocationModel.setTourId(tripInvoiceModel.getTourId());

				addUpdateLocationDialog = new AddUpdateLocationDialog(activity,
						"ADD", addLocationModel);
				addUpdateLocationDialog.show();
			}
		}
	}

	/**
	 * Same toggle as the destination listener, using the pickup id, the source address and
	 * coordinates, and setSource(true).
	 */
	private class addSourceLocationListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (tripInvoiceModel == null) {
				return;
			}
			// Set before either request so the result updates the pickup row.
			isSource = true;

			if (pickupLocationId != null && pickupLocationId.length() > 0) {
				deleteLocationsApiCall(pickupLocationId);
			} else {
				addLocationModel = new AddLocationModel();

				addLocationModel.setFavouriteAddress(tripInvoiceModel
						.getSourceAddress());
				addLocationModel.setFavouriteLatitude(tripInvoiceModel
						.getSourceLatitude());
				addLocationModel.setFavouriteLongitude(tripInvoiceModel
						.getSourceLongitude());
				addLocationModel.setFavouritePlaceId("");
				addLocationModel.setSource(true);
				addLocationModel.setTourId(tripInvoiceModel.getTourId());

				addUpdateLocationDialog = new AddUpdateLocationDialog(activity,
						"ADD", addLocationModel);
				addUpdateLocationDialog.show();
			}

		}
	}

}
