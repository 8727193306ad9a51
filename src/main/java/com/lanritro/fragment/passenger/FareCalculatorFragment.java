/*
 * Lets the passenger choose a pickup and a destination, then lists a fare estimate for each car
 * type stored in preferences. Tapping either place field opens SelectDestinationActivity through
 * the host activity. The host passes the chosen place back through setLatLngDataToFareDialog. Once
 * both ends are set, one estimate request goes out per car type. Each request has its own
 * callback, which appends one line to a shared text view, so the lines appear in the order the
 * replies arrive. Creating the view also calls the host's callCarFareApiTask.
 */
package com.lanritro.fragment.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.model.EstimateFareRequestModel;
import com.lanritro.model.EstimateFareResponseModel;
import com.lanritro.model.FareDetailModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.SelectDestinationActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The fare calculator: once a pickup and a destination are chosen, the server's estimate for
 * each car type.
 */
public class FareCalculatorFragment extends Fragment implements AppConstants {

    private PassengerMenuActivity activity;
    private AppPreferenceManager appPreferenceManager;
    private ResponseParser responseParser;
    private TextView txtPickupValue, txtDestinationValue, txtEstimatedFares;
    /**
     * Boxed Doubles, so null means that end has not been chosen yet. Each end's latitude and
     * longitude are always set together, which is why only the latitudes are checked before
     * requesting.
     */
    private Double pickupLatitude, pickupLongitude, destinationLatitude, destinationLongitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fare_calculator, container, false);
        // The cast requires the host to be PassengerMenuActivity; any other host throws
        // ClassCastException here.
        activity = (PassengerMenuActivity) getActivity();
        appPreferenceManager = new AppPreferenceManager(activity);
        responseParser = new ResponseParser(activity);
        activity.setMenuHeader(view, R.string.fare_calculator);
        txtPickupValue = (TextView) view.findViewById(R.id.txt_pickup_value);
        txtDestinationValue = (TextView) view.findViewById(R.id.txt_destination_value);
        txtEstimatedFares = (TextView) view.findViewById(R.id.txt_estimated_fares);
        txtPickupValue.setOnClickListener(new PlaceClickListener(false));
        txtDestinationValue.setOnClickListener(new PlaceClickListener(true));
        // Runs on every view creation, not only the first.
        activity.callCarFareApiTask();
        return view;
    }

    /**
     * Sets the pickup or the destination that the place screen returned; with both set, asks for
     * the estimates.
     */
    public void setLatLngDataToFareDialog(double latitude, double longitude, String address, boolean isDestination) {
        if (isDestination) {
            destinationLatitude = latitude;
            destinationLongitude = longitude;
            txtDestinationValue.setText(address);
        } else {
            pickupLatitude = latitude;
            pickupLongitude = longitude;
            txtPickupValue.setText(address);
        }
        // After both ends are set, changing either one sends a new round of requests for every car
        // type.
        if (pickupLatitude != null && destinationLatitude != null) {
            callEstimateFareApi();
        }
    }

    private void callEstimateFareApi() {
        String carTypeData = appPreferenceManager.getCarTypeData();
        // A missing or empty preference gives null without calling the parser, and it is handled
        // like an empty list.
        ArrayList<FareDetailModel> carTypes = TextUtils.isEmpty(carTypeData) ? null : responseParser.getCarTypeList(carTypeData);
        if (carTypes == null || carTypes.isEmpty()) {
            Toast.makeText(activity, R.string.car_types_not_loaded, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears the previous round's lines so each round's estimates are listed from scratch.
        txtEstimatedFares.setText("");
        for (FareDetailModel carType : carTypes) {
            EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
            estimateFareRequestModel.setCarTypeId(carType.getCarTypeId());
            // Every estimate is requested with an empty promo code.
            estimateFareRequestModel.setPromoCode("");
            // String.valueOf on the Double turns, for example, 12.5 into "12.5".
            estimateFareRequestModel.setsLatitude(String.valueOf(pickupLatitude));
            estimateFareRequestModel.setsLongitude(String.valueOf(pickupLongitude));
            estimateFareRequestModel.setdLatitude(String.valueOf(destinationLatitude));
            estimateFareRequestModel.setdLongitude(String.valueOf(destinationLongitude));
            // Each task gets its own callback holding this car type's display name, so each reply
            // is labelled with the type it was requested for.
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel,
                    activity, new EstimateFareApiCallResult(carType.getCarType()));
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    private class PlaceClickListener implements View.OnClickListener {

        /**
         * Tells the picker which end it is setting: true for the destination, false for the
         * pickup.
         */
        private boolean isDestination;

        PlaceClickListener(boolean isDestination) {
            this.isDestination = isDestination;
        }

        @Override
        public void onClick(View v) {
            // The host activity, not the fragment, starts the picker, so the result arrives in the
            // host's onActivityResult with RESULT_GET_DESTINATION_FARE_CALCULATOR. The two extras
            // tell the picker which end is being chosen and that the request came from here.
            activity.startActivityForResult(new Intent(activity, SelectDestinationActivity.class)
                    .putExtra("IS_DESTINATION", isDestination).putExtra(IS_FROM_FARE_CALCULATOR, true),
                    RESULT_GET_DESTINATION_FARE_CALCULATOR);
        }
    }

    /**
     * Adds one car type's estimate, or the server's refusal of the places.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * Shown before the fare on this reply's line.
         */
        private String carTypeName;

        EstimateFareApiCallResult(String carTypeName) {
            this.carTypeName = carTypeName;
        }

        @Override
        public void apiCallResult(String result) {
            // The reply is first read as a location-service reply. A non-empty message there
            // replaces every line shown so far, and no fare is added.
            LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
            if (locationServiceModel != null && !TextUtils.isEmpty(locationServiceModel.getMessage())) {
                txtEstimatedFares.setText(locationServiceModel.getMessage());
                return;
            }
            EstimateFareResponseModel estimateFareResponseModel = responseParser.getEstimateFareResponseModel(result);
            if (estimateFareResponseModel != null) {
                // Builds a line of the form "name: symbol fare (approx)". For example, car type
                // "Sedan" with a currency symbol of " $ " gives "Sedan: $ " followed by the
                // formatted fare, the approx string in brackets and a newline.
                txtEstimatedFares.append(carTypeName + ": " + CommonUtils.getSettingsApiModel(appPreferenceManager
                        .getAppSettingsData()).getCurrencySymbol().trim() + " "
                        + CommonUtils.formatFigureToTwoPlaces(estimateFareResponseModel.getEstimateFareWithDiscount())
                        + " (" + getString(R.string.fare_calculator_approx) + ")\n");
            }
        }
    }
}
