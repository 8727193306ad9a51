/*
 * Collects a pickup, a destination and a car type, packs them into a Bundle, and opens the confirm
 * screens through the host activity. The pickup comes from the current position plus a
 * reverse-geocoded address, or from the place screen. The destination comes from the place screen
 * or from favourites, and the car type from cached car-type data. A broadcast receiver, registered
 * while the view exists, triggers a current-trip request whose reply goes to
 * handleTripStatusResponse. That method switches between the requesting dialog, the trip panel and
 * the booking panel. The cancel and expiry calls send the shared tourId, and their replies reset
 * the screen and clear ApplicationController's job flags.
 */
package com.lanritro.fragment.passenger;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.googleplacemodels.GeoCodeModel;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.model.FareDetailModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.ResponseParser;
import com.lanritro.passenger.BusBookingActivity;
import com.lanritro.passenger.ConfirmBookingActivity;
import com.lanritro.passenger.ConfirmLaterBookingActivity;
import com.lanritro.passenger.ConfirmRideShareBookingActivity;
import com.lanritro.passenger.LocationListActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.SelectDestinationActivity;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.socket.SocketHelper;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.GPSTracker;

import java.util.ArrayList;

/**
 * The booking screen: the map at the pickup, the pickup, destination and car type, and the
 * booking choices. Once a trip is booked it follows the trip: the requesting dialog until a driver
 * takes it, then the driver and the trip's status.
 */
public class BookACarFragment extends Fragment implements OnMapReadyCallback, AppConstants {

    /**
     * Shown while the trip is new or pending. showRequestingDialog reuses it while it is still
     * showing, so repeated pending replies do not stack dialogs.
     */
    public ProgressDialog requestingProgressDialog;
    /**
     * Trip id from the latest status reply, or the stored one when the reply has none. It is the
     * id the cancel and expiry calls send.
     */
    public String tourId;

    private PassengerMenuActivity activity;
    private AppPreferenceManager appPreferenceManager;
    private ResponseParser responseParser;
    private GoogleMap googleMap;
    /**
     * Only one of these is visible at a time: lnBooking holds the booking choices and lnTrip the
     * driver panel. handleTripStatusResponse and resetAllViews switch between them.
     */
    private View lnBooking, lnTrip;
    private TextView txtPickupValue, txtDestinationValue, txtCarType, txtTripStatus, txtDriverName, txtCarNumber;
    /**
     * Boxed so that null means not chosen yet. Each setter assigns latitude and longitude
     * together, so testing the latitude for null stands for both.
     */
    private Double pickupLatitude, pickupLongitude, destinationLatitude, destinationLongitude;
    /**
     * destinationLocationJson holds the favourite's JSON only when the destination came from
     * favourites. Any other destination clears it, and getBookingBundle sends it as
     * DestLocationJson.
     */
    private String pickupAddress, destinationAddress, destinationLocationJson;
    /**
     * Null until the user picks a type or getBookingBundle defaults to the first cached one.
     */
    private FareDetailModel carType;
    /**
     * Taken from the latest accepted, waiting or started status reply; callDriverNumber dials it.
     */
    private String driverPhoneNo;
    /**
     * Runs only while the requesting dialog is up; cancelRequestingDialogAndApi stops it.
     */
    private CountDownTimer requestExpireTimer;
    /**
     * Kept so cancelRequestingDialogAndApi can cancel the status call in flight.
     */
    private ApiCallAsyncTask requestStatusApiCallAsyncTask;
    private RequestProcessBroadcastReceiver requestProcessBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_a_car, container, false);
        // The host must be a PassengerMenuActivity, or this cast throws.
        activity = (PassengerMenuActivity) getActivity();
        appPreferenceManager = new AppPreferenceManager(activity);
        responseParser = new ResponseParser(activity);
        activity.setMenuHeader(view, R.string.book_a_car);
        lnBooking = view.findViewById(R.id.ln_booking);
        lnTrip = view.findViewById(R.id.ln_trip);
        txtPickupValue = (TextView) view.findViewById(R.id.txt_pickup_value);
        txtDestinationValue = (TextView) view.findViewById(R.id.txt_destination_value);
        txtCarType = (TextView) view.findViewById(R.id.txt_car_type);
        txtTripStatus = (TextView) view.findViewById(R.id.txt_trip_status);
        txtDriverName = (TextView) view.findViewById(R.id.txt_driver_name);
        txtCarNumber = (TextView) view.findViewById(R.id.txt_car_number);
        // Both place fields share one listener class; the flag tells the place screen which one it
        // fills.
        txtPickupValue.setOnClickListener(new PlaceClickListener(false));
        txtDestinationValue.setOnClickListener(new PlaceClickListener(true));
        view.findViewById(R.id.ibtn_favourites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity rather than the fragment, so the result reaches the
                // activity's onActivityResult under this raw request code.
                activity.startActivityForResult(new Intent(activity, LocationListActivity.class), FAV_LOCATION_REQUEST_CODE);
            }
        });
        txtCarType.setOnClickListener(new CarTypeClickListener());
        view.findViewById(R.id.btn_ride_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getBookingBundle has already shown a toast when it returns null, so nothing
                // opens in that case.
                Bundle bundle = getBookingBundle();
                if (bundle != null) {
                    activity.startActivityForResult(new Intent(activity, ConfirmBookingActivity.class).putExtras(bundle),
                            RESULT_BOOKING_SUCCESS);
                }
            }
        });
        view.findViewById(R.id.btn_ride_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = getBookingBundle();
                if (bundle != null) {
                    activity.startActivityForResult(new Intent(activity, ConfirmLaterBookingActivity.class).putExtras(bundle),
                            RIDE_LATER_BOOKING);
                }
            }
        });
        view.findViewById(R.id.btn_ride_share).setOnClickListener(new RideShareClickListener());
        view.findViewById(R.id.btn_bus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, BusBookingActivity.class), RESULT_BUS_BO0KING);
            }
        });
        view.findViewById(R.id.btn_call_driver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDriverNumber();
            }
        });
        view.findViewById(R.id.btn_cancel_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTrip();
            }
        });

        // The map fragment is added as a child in code. onMapReady may run before or after the
        // pickup is known, and both paths call setPassengerMarker, so the marker appears either
        // way.
        SupportMapFragment mapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.map_frame, mapFragment).commit();
        mapFragment.getMapAsync(this);

        activity.callCarFareApiTask();
        requestProcessBroadcastReceiver = new RequestProcessBroadcastReceiver();
        // Registered on the application context, so onDestroyView must unregister it on that same
        // context. The receiver lives from view creation to view destruction.
        activity.getApplicationContext().registerReceiver(requestProcessBroadcastReceiver,
                new IntentFilter(REQUEST_PROCESS_BROADCAST));
        return view;
    }

    /**
     * Unregisters first, then stops the dialog, the timer and any status call so none of them
     * touches views that are going away.
     */
    @Override
    public void onDestroyView() {
        activity.getApplicationContext().unregisterReceiver(requestProcessBroadcastReceiver);
        cancelRequestingDialogAndApi();
        super.onDestroyView();
    }

    /**
     * Retried on each resume while permission is granted. setLocationPermission returns early once
     * a pickup exists, so a chosen pickup is never replaced.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            setLocationPermission();
        }
    }

    /**
     * Draws the pickup at once if it was located before the map was ready.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        setPassengerMarker();
    }

    /**
     * With location allowed, the current position becomes the pickup, unless one is chosen. A
     * screen not yet made takes it when it resumes.
     */
    public void setLocationPermission() {
        // activity is null until onCreateView runs. A non-null pickupLatitude means a pickup is
        // already set, whether located or chosen.
        if (activity == null || pickupLatitude != null) {
            return;
        }
        // The cached position in ApplicationController is used first, and GPSTracker only when
        // that latitude is null. If GPSTracker also gives null, nothing is set and the next resume
        // tries again.
        Double latitude = ApplicationController.PASSENGER_CURRENT_LAT;
        Double longitude = ApplicationController.PASSENGER_CURRENT_LNG;
        if (latitude == null) {
            Location location = new GPSTracker(activity).getLocation();
            if (location == null) {
                return;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        pickupLatitude = latitude;
        pickupLongitude = longitude;
        setPassengerMarker();
        // The address arrives later through PickupAddressApiCallResult. Until then pickupAddress
        // stays empty, so getBookingBundle refuses to book.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getReverseGeoCodeFromMapApi(activity, latitude, longitude,
                new PickupAddressApiCallResult());
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Sets the destination or the pickup that the place screen returned.
     */
    public void setLatLngDataToFareDialog(double latitude, double longitude, String address, boolean isDestination) {
        // A plain place has no favourite JSON, so the destination branch clears it.
        // onActivityResult sets it again afterwards for favourites.
        if (isDestination) {
            destinationLatitude = latitude;
            destinationLongitude = longitude;
            destinationAddress = address;
            destinationLocationJson = null;
            txtDestinationValue.setText(address);
        } else {
            pickupLatitude = latitude;
            pickupLongitude = longitude;
            pickupAddress = address;
            txtPickupValue.setText(address);
            setPassengerMarker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only favourites are handled here, matched on the raw request code.
        if (requestCode == FAV_LOCATION_REQUEST_CODE && data.hasExtra("LocationJson")) {
            FavouriteLocationModel favourite = new Gson().fromJson(data.getStringExtra("LocationJson"),
                    FavouriteLocationModel.class);
            setLatLngDataToFareDialog(favourite.getFavouriteLatitude(), favourite.getFavouriteLongitude(),
                    favourite.getFavouriteAddress(), true);
            // Must come after setLatLngDataToFareDialog, because that call clears
            // destinationLocationJson.
            destinationLocationJson = data.getStringExtra("LocationJson");
        }
    }

    /**
     * Marks the pickup on the map and centres the map there.
     */
    public void setPassengerMarker() {
        // clear() removes every marker, including the driver's. handleTripStatusResponse therefore
        // redraws the pickup before adding the driver, and the old driver marker disappears each
        // time.
        if (googleMap != null && pickupLatitude != null) {
            LatLng pickup = new LatLng(pickupLatitude, pickupLongitude);
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(pickup).title(getString(R.string.pickup)));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickup, 15));
        }
    }

    /**
     * The extras the confirm screens read, or null with a message when the pickup or the car
     * types are missing.
     */
    private Bundle getBookingBundle() {
        // The pickup needs both coordinates and the address, which arrives asynchronously.
        if (pickupLatitude == null || TextUtils.isEmpty(pickupAddress)) {
            Toast.makeText(activity, R.string.please_select_pickup_location, Toast.LENGTH_SHORT).show();
            return null;
        }
        // With no type chosen, the first cached type is taken and also shown as the selection.
        if (carType == null) {
            ArrayList<FareDetailModel> carTypes = getCarTypes();
            if (carTypes == null || carTypes.isEmpty()) {
                Toast.makeText(activity, R.string.car_types_not_loaded, Toast.LENGTH_SHORT).show();
                return null;
            }
            setCarType(carTypes.get(0));
        }
        Bundle bundle = new Bundle();
        bundle.putString("pickUpPlace", pickupAddress);
        // The pickup is sent both as strings under the pickUp keys and as doubles under the
        // currentLat/Lng keys.
        bundle.putString("pickUpLatitude", String.valueOf(pickupLatitude));
        bundle.putString("pickUpLongitude", String.valueOf(pickupLongitude));
        bundle.putDouble("currentLatForDestScreen", pickupLatitude);
        bundle.putDouble("currentLngForDestScreen", pickupLongitude);
        bundle.putString("carId", carType.getCarTypeId());
        bundle.putString("DestLocationJson", destinationLocationJson);
        bundle.putString("destinationPlace", destinationAddress);
        // The destination is optional: missing coordinates go as "0.0", and the address and JSON
        // may be null.
        bundle.putString("destinationLatitude", String.valueOf(destinationLatitude != null ? destinationLatitude : 0.0));
        bundle.putString("destinationLongitude", String.valueOf(destinationLongitude != null ? destinationLongitude : 0.0));
        return bundle;
    }

    private ArrayList<FareDetailModel> getCarTypes() {
        String carTypeData = appPreferenceManager.getCarTypeData();
        // A null or empty cached string gives null without parsing; otherwise the parser's list is
        // returned.
        return TextUtils.isEmpty(carTypeData) ? null : responseParser.getCarTypeList(carTypeData);
    }

    private void setCarType(FareDetailModel fareDetailModel) {
        carType = fareDetailModel;
        // The label is the car_type string, then ": ", then the type's name.
        txtCarType.setText(getString(R.string.car_type) + ": " + fareDetailModel.getCarType());
    }

    /**
     * Asks the server for the passenger's trip under way and shows it.
     */
    public void callRequestStatusApi(boolean isFromSocket) {
        // The reply is handled like any status update. The task is kept in the field so it can be
        // cancelled.
        requestStatusApiCallAsyncTask = AsyncTaskForRequest.getCurrentTripApiTask(activity, new ApiCallAsyncTaskDelegate() {
            @Override
            public void apiCallResult(String result) {
                handleTripStatusResponse(result, true);
            }
        });
        requestStatusApiCallAsyncTask.setProgressBarVisible(false);
        requestStatusApiCallAsyncTask.execute(requestStatusApiCallAsyncTask);
    }

    /**
     * Shows the trip's state: the requesting dialog while it waits for a driver, the driver while
     * it is under way, the booking choices once it is over.
     */
    public void handleTripStatusResponse(String json, boolean isFromApi) {
        // A reply that does not parse or has no status leaves the screen as it is.
        DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(json);
        if (driverLocationModel == null || driverLocationModel.getStatus() == null) {
            return;
        }
        // The booking's own update carries no trip id; the booking stored it.
        tourId = !TextUtils.isEmpty(driverLocationModel.getTourId()) ? driverLocationModel.getTourId()
                : appPreferenceManager.getTourId();
        String status = driverLocationModel.getStatus();
        // Statuses are compared ignoring case. New or pending means the request is still waiting
        // for a driver.
        if (status.equalsIgnoreCase(STATUS_NEW) || status.equalsIgnoreCase(STATUS_PENDING)) {
            showRequestingDialog();
        } else if (status.equalsIgnoreCase(STATUS_ACCEPTED) || status.equalsIgnoreCase(STATUS_WAITING)
                || status.equalsIgnoreCase(STATUS_STARTED)) {
            // A driver has the trip: the dialog closes, its expiry timer stops, and the trip panel
            // replaces the booking choices.
            cancelRequestingDialogAndApi();
            lnBooking.setVisibility(View.GONE);
            lnTrip.setVisibility(View.VISIBLE);
            txtTripStatus.setText(getString(R.string.trip_status) + ": " + status);
            txtDriverName.setText(getString(R.string.driver) + ": " + driverLocationModel.getFirstName());
            txtCarNumber.setText(driverLocationModel.getCarNumber());
            driverPhoneNo = driverLocationModel.getPhoneNo();
            // A latitude of -1 skips the driver marker. Otherwise the map is cleared and redrawn
            // with the pickup plus the driver.
            if (googleMap != null && driverLocationModel.getLatitude() != -1) {
                setPassengerMarker();
                googleMap.addMarker(new MarkerOptions().title(getString(R.string.driver))
                        .position(new LatLng(driverLocationModel.getLatitude(), driverLocationModel.getLongitude())));
            }
        } else {
            // Any other status returns the screen to the booking choices.
            cancelRequestingDialogAndApi();
            resetAllViews();
        }
    }

    private void showRequestingDialog() {
        // Returning early also avoids starting a second expiry timer.
        if (requestingProgressDialog != null && requestingProgressDialog.isShowing()) {
            return;
        }
        requestingProgressDialog = new ProgressDialog(activity);
        requestingProgressDialog.setMessage(getString(R.string.requesting_driver));
        // The dialog cannot be dismissed by back or an outside touch; its negative button asks the
        // server to cancel the trip.
        requestingProgressDialog.setCancelable(false);
        requestingProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelTrip();
                    }
                });
        requestingProgressDialog.show();
        // The tick interval equals the whole duration, so onTick does nothing. onFinish runs once
        // after REQUEST_EXPIRE_TIMER milliseconds and asks the server to expire the trip named by
        // tourId.
        requestExpireTimer = new CountDownTimer(REQUEST_EXPIRE_TIMER, REQUEST_EXPIRE_TIMER) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.expireTripApiTask(activity, tourId,
                        new TripEndApiCallResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }.start();
    }

    private void cancelTrip() {
        // Sends the current tourId; the reply goes through TripEndApiCallResult, just like an
        // expiry.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.cancelTripApiTask(activity, tourId,
                new TripEndApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Closes the requesting dialog and stops its expiry and any status call.
     */
    public void cancelRequestingDialogAndApi() {
        // Each part is null-checked, so this can run when nothing was started, as onDestroyView
        // does.
        if (requestingProgressDialog != null && requestingProgressDialog.isShowing()) {
            requestingProgressDialog.dismiss();
        }
        if (requestExpireTimer != null) {
            requestExpireTimer.cancel();
        }
        if (requestStatusApiCallAsyncTask != null) {
            // Passing true interrupts the status task if it is running.
            requestStatusApiCallAsyncTask.cancel(true);
        }
    }

    /**
     * Back to the booking choices, with no destination.
     */
    public void resetAllViews() {
        // The pickup and car type are kept; only the destination is cleared.
        lnTrip.setVisibility(View.GONE);
        lnBooking.setVisibility(View.VISIBLE);
        destinationLatitude = null;
        destinationLongitude = null;
        destinationAddress = null;
        destinationLocationJson = null;
        txtDestinationValue.setText("");
    }

    /**
     * Calls the trip's driver, once calls are allowed.
     */
    public void callDriverNumber() {
        PermissionUtil permissionUtil = new PermissionUtil();
        // Without CALL_PHONE this only asks for the permission, so the user must tap again once it
        // is granted. ACTION_CALL dials directly, which is why the permission is needed.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            permissionUtil.checkSelfPermission(activity, Manifest.permission.CALL_PHONE, PassengerMenuActivity.PERMISSION_REQUEST_CALL);
        } else if (!TextUtils.isEmpty(driverPhoneNo)) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + driverPhoneNo)));
        }
    }

    private class PlaceClickListener implements View.OnClickListener {

        /**
         * True for the destination field, false for the pickup field.
         */
        private boolean isDestination;

        PlaceClickListener(boolean isDestination) {
            this.isDestination = isDestination;
        }

        @Override
        public void onClick(View v) {
            // The car type id is null until one is chosen. The result comes back to the host
            // activity under RESULT_GET_DESTINATION.
            activity.startActivityForResult(new Intent(activity, SelectDestinationActivity.class)
                    .putExtra("IS_DESTINATION", isDestination)
                    .putExtra("CAR_TYPE_ID", carType != null ? carType.getCarTypeId() : null), RESULT_GET_DESTINATION);
        }
    }

    /**
     * Asks for the number of seats to share, then opens the ride-share confirm screen.
     */
    private class RideShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The same pickup and car-type checks as the other booking buttons run before the seat
            // list is shown.
            final Bundle bundle = getBookingBundle();
            if (bundle == null) {
                return;
            }
            final String[] seats = getResources().getStringArray(R.array.array_share_seats);
            new AlertDialog.Builder(activity).setTitle(R.string.seats).setItems(seats, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen seat label is added to the bundle built before the dialog opened.
                    bundle.putString("noOfSeats", seats[which]);
                    activity.startActivityForResult(new Intent(activity, ConfirmRideShareBookingActivity.class)
                            .putExtras(bundle), RESULT_BOOKING_SUCCESS);
                }
            }).show();
        }
    }

    private class CarTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Re-read from preferences on each tap, so it reflects the latest cached fares.
            final ArrayList<FareDetailModel> carTypes = getCarTypes();
            if (carTypes == null || carTypes.isEmpty()) {
                Toast.makeText(activity, R.string.car_types_not_loaded, Toast.LENGTH_SHORT).show();
                return;
            }
            // The currency symbol comes from the cached settings data, with whitespace trimmed.
            String currency = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData())
                    .getCurrencySymbol().trim();
            String[] names = new String[carTypes.size()];
            for (int i = 0; i < names.length; i++) {
                // Each row fills the car_type_rates format with the name, currency, base fare and
                // per-km fare.
                names[i] = getString(R.string.car_type_rates, carTypes.get(i).getCarType(), currency,
                        carTypes.get(i).getBaseFare(), carTypes.get(i).getPerKmFare());
            }
            new AlertDialog.Builder(activity).setTitle(R.string.car_type).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes carTypes directly, because the names were built in the same
                    // order.
                    setCarType(carTypes.get(which));
                }
            }).show();
        }
    }

    private class PickupAddressApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // The first geocode result's formatted address is used. With no results, the
            // unknown_location text is used instead, which still lets a booking go ahead.
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
            pickupAddress = geoCodeModel != null && geoCodeModel.getResultGeoCodeList() != null
                    && !geoCodeModel.getResultGeoCodeList().isEmpty()
                    ? geoCodeModel.getResultGeoCodeList().get(0).getFormattedAddress() : getString(R.string.unknown_location);
            txtPickupValue.setText(pickupAddress);
        }
    }

    /**
     * The reply to a cancelled or expired request: the dialog closes, the booking choices come
     * back and the trip's flags and menu title are cleared.
     */
    private class TripEndApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // A reply that does not parse changes nothing: the dialog and its timer stay up.
            if (messageModel != null) {
                cancelRequestingDialogAndApi();
                resetAllViews();
                // All three job flags are cleared, whatever state the trip was in.
                ApplicationController.IS_JOB_WAITING = false;
                ApplicationController.IS_JOB_STARTED = false;
                ApplicationController.IS_JOB_ACCEPTED = false;
                activity.setMenuTitle(0, getString(R.string.book_a_car));
                Toast.makeText(activity, responseParser.getMessage(messageModel), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * After a booking, or at start with a trip under way: connects the socket and shows the trip.
     */
    private class RequestProcessBroadcastReceiver extends BroadcastReceiver {

        /**
         * Starts the socket before asking for the trip's state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            SocketHelper.getInstance(activity).initSocketHelper();
            callRequestStatusApi(false);
        }
    }
}
