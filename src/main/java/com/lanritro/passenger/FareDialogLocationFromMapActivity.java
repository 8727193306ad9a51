/*
 * Lets the passenger pick a pickup or destination point by moving the map under a pin, choosing a
 * places autocomplete suggestion, or taking a saved favourite, and hands the address and
 * coordinates back to the caller with RESULT_OK. Intent extras choose the mode and the starting
 * coordinates. The map callback, or a later grant of the location permission, sets the header,
 * hint, icons and camera, then attaches the listeners and the autocomplete adapter. Camera moves,
 * place lookups, geocode replies and favourites all write the shared coordinate fields and
 * selectedPlace, which sendResult reads when the select button is pressed. The Places
 * GoogleApiClient is connected in onStart and disconnected in onStop.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.lanritro.adapter.AddressAutoCompleteAdapter;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.googleplacemodels.GeoCodeModel;
import com.lanritro.googleplacemodels.PredictionModel;
import com.lanritro.model.FavouriteLocationModel;
import com.lanritro.model.LocationInputModel;
import com.lanritro.model.LocationServiceModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.GPSTracker;
import com.lanritro.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FareDialogLocationFromMapActivity extends AbstractFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the fine location permission; onRequestPermissionsResult matches it, and it
     * is also the key passed to permissionUtil.getPermissionName to get the permission string.
     */
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
    /**
     * Set to this in onCreate and used as the Context by the inner listener classes and the
     * background geocoder thread.
     */
    private FareDialogLocationFromMapActivity activity;
    /**
     * currentLatitude/currentLongitude follow the point the map was last moved to or resolved,
     * while latitude/longitude are what sendResult returns; they are boxed so null can mean "not
     * set", and sendResult falls back to the current pair when latitude is null.
     */
    private Double currentLatitude, currentLongitude, latitude, longitude;
    /**
     * True selects destination mode, false pickup mode; it defaults to true when the
     * IS_DESTINATION extra is missing.
     */
    private boolean isDestination;
    /**
     * Address of the already chosen pickup, compared with selectedPlace in validatePickUp.
     */
    private String pickUpPlace;

    private String placeToSearch;

    private AutoCompleteTextView txtAddLocation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * selectedPlace is the address text that is returned, and an empty string means nothing has
     * been chosen yet, which the select button checks; place_id is the id sent by
     * callGeoLocationApi.
     */
    private String selectedPlace = "", place_id = "";
    private Button btnLocation;
    private ImageButton ibtnClearTextField;
    private AddressAutoCompleteAdapter mAdapter;
    /**
     * Copied into the fare-calculator permission preference when the permission dialog or a grant
     * is handled.
     */
    private boolean isFromFareCalculator;
    /**
     * Pickup coordinates from the extras, 0 when absent; destination mode uses them as the
     * fallback camera target and as the source point in validatePickUp.
     */
    private double pickUpLatitude;
    private double pickUpLongitude;
    private GoogleMap pickLocationMap;
    /**
     * Gates callReverseGeoLocationApi; true from onCreate, set false once an autocomplete place is
     * applied so its address is not replaced, and set true again by the my-location button.
     */
    private boolean isAddressLoaded = false;
    /**
     * While true, CameraChangedListener reacts only to its second camera change;
     * setMarkerAtLocation clears it, which switches the listener to the 200 m distance check.
     */
    private boolean firstTime = true;
    /**
     * Counts every camera change, including those started by animateCamera; only the value 2 is
     * acted on.
     */
    private int cameraChangedCount = 0;
    private String locationJson = "";
    private ImageView imgUserMapIcon;
    private ImageView imgLocationIcon;
    /**
     * Keeps onResume from opening a second permission dialog while one is up; the Allow button
     * resets it.
     */
    private boolean isDialogShowing = false;
    private ArrayList<PredictionModel> predictionList;
    private PermissionUtil permissionUtil;
    private PermissionDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_destination);
        activity = this;
        permissionUtil = new PermissionUtil();
        // Reads the mode and starting coordinates; numeric extras default to 0, which later checks
        // treat the same as "no location".
        isDestination = getIntent().getBooleanExtra("IS_DESTINATION", true);
        isFromFareCalculator = getIntent().getBooleanExtra("IS_FROM_FARE_CALCULATOR", false);
        currentLatitude = getIntent().getDoubleExtra("latitude", 0);
        currentLongitude = getIntent().getDoubleExtra("longitude", 0);
        pickUpLatitude = getIntent().getDoubleExtra("pickup_latitude", 0);
        pickUpLongitude = getIntent().getDoubleExtra("pickup_longitude", 0);
        pickUpPlace = getIntent().getStringExtra("pickup_place");
        // Allows the first reverse-geocode request made from onMapReady or the my-location button
        // to run.
        isAddressLoaded = true;


        /* Create an instance of GoogleAPIClient.*/
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Places.GEO_DATA_API)
                .build();


        // initUI starts the asynchronous map load, and onMapReady arrives later and relies on the
        // views bound there.
        initUI();
        setHeaderTypeface();
        setStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // The autocomplete adapter and getPlaceById both query through this client, so
            // suggestions and place details only work between onStart and onStop.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void initUI() {
        // ibtnLocation, ibtnLeft and txtNotificationCount are inherited fields, used only after
        // super.initUI() has run.
        super.initUI();
        ibtnLocation.setVisibility(View.GONE);

        btnLocation = (Button) findViewById(R.id.btn_booknow);
        ibtnLeft.setImageResource(R.drawable.selector_back);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_destination))
                .getMapAsync(new GoogleMapSetup());
        // Map set-up goes on in GoogleMapSetup.onMapReady, which needs txtAddLocation and both
        // icon views to be bound here first.
        txtAddLocation = (AutoCompleteTextView) findViewById(R.id.txt_add_destination);
        ibtnClearTextField = (ImageButton) findViewById(R.id.ibtn_clear_text_field);
        imgUserMapIcon = (ImageView) findViewById(R.id.img_user_map_icon);
        imgLocationIcon = (ImageView) findViewById(R.id.img_location_icon);
        txtNotificationCount.setVisibility(View.GONE);

        btnLocation.setTypeface(null, Typeface.BOLD);


    }


    /**
     * sets up my location for the latitude and longitude to the map and
     * calls API to get the address through reverse call
     */
    private void setGoogleMapLocation() {

        // The my-location layer's fix wins over the coordinates from the extras; the try block
        // lets a failure here fall through to the checks below.
        try {
            if (null != pickLocationMap && pickLocationMap.getMyLocation() != null) {
                currentLatitude = pickLocationMap.getMyLocation().getLatitude();
                currentLongitude = pickLocationMap.getMyLocation().getLongitude();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Zero counts as missing because absent extras default to 0; e.g. a launch without
        // latitude extras and no my-location fix goes to the GPSTracker branch.
        if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
            setMarkerAtLocation(currentLatitude, currentLongitude);
            callReverseGeoLocationApi(currentLatitude, currentLongitude);
        } else {
            // Fallback: the GPS fix is written to both coordinate pairs, so sendResult returns it
            // even though no place was typed.
            GPSTracker gpsTracker = new GPSTracker(activity);
            Location location = gpsTracker.getLocation();
            if (location != null) {
                double defaultLat = location.getLatitude();
                double defaultLng = location.getLongitude();

                try {
                    currentLatitude = latitude = defaultLat;
                    currentLongitude = longitude = defaultLng;
                    setMarkerAtLocation(defaultLat, defaultLng);
                    callReverseGeoLocationApi(defaultLat, defaultLng);
                } catch (Exception ignored) {

                }
            } else {
                // No location available from the GPS tracker
                Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Needs pickLocationMap to be non-null, so it is called only after the map is assigned, from
     * onMapReady and setLocationPermission; calling it again replaces the earlier listeners.
     */
    private void setListeners() {
        pickLocationMap.setOnMyLocationButtonClickListener(new GoogleMapMyLocationButtonClickListener());
        pickLocationMap.setOnCameraChangeListener(new CameraChangedListener());
        btnLocation.setOnClickListener(new BookACarOnClickListener());
        ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());
        ibtnLeft.setOnClickListener(new BackButtonOnClickListener());

        ibtnLocation.setOnClickListener(new favLocationIconClick());
    }


    /**
     * API call for place GEO code
     */
    private void callGeoLocationApi() {
        // Geocodes the place id held in place_id; GeoCodeApiCallResult then moves the camera to
        // the first result.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getGeoCodeFromMapApi(activity, place_id, new GeoCodeApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * sets marker on location
     *
     * @param latitude
     * @param longitude
     */
    private void setMarkerAtLocation(Double latitude, Double longitude) {
        // Moves only the camera; the visible pin is the imgUserMapIcon view, not a map marker, and
        // this method is what makes it visible.
        if (latitude != null && longitude != null) {
            LatLng destLatLng = new LatLng(latitude, longitude);

            if (pickLocationMap != null) {
                // Removes any overlays drawn on the map before the camera moves.
                pickLocationMap.clear();
            }

            hideKeyboard(txtAddLocation);

            if (imgUserMapIcon != null) {
                // Ends the first-time phase so CameraChangedListener compares later camera moves
                // with the current point.
                firstTime = false;
                imgUserMapIcon.setVisibility(View.VISIBLE);

            }
            // Zoom 13 with bearing 0 keeps the map facing north at a fixed zoom whatever the
            // camera showed before.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(destLatLng).zoom(13).bearing(0).build();

            // The animation fires onCameraChange callbacks, so it also feeds
            // CameraChangedListener.
            pickLocationMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void callReverseGeoLocationApi(Double latitude, Double longitude) {
        // Skipped after an autocomplete pick (isAddressLoaded false) and for a null or zero
        // coordinate, so a 0,0 start never reaches the API.
        if (isAddressLoaded && latitude != null && longitude != null && latitude != 0 && longitude != 0) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getReverseGeoCodeFromMapApi(activity, latitude, longitude, new ReverseGeoCodeApiCallResult());
            // Runs with no progress bar, since it fires on map moves rather than on a user action.
            apiCallAsyncTask.setProgressBarVisible(false);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no address.
        finish();
        hideKeyboard(txtAddLocation);
    }

    /**
     * sends result to the calling activity
     */
    private void sendResult() {
        // Only latitude is checked because every shown assignment sets latitude and longitude
        // together.
        if (latitude == null) {
            latitude = currentLatitude;
            longitude = currentLongitude;
        }
        Intent i = new Intent();
        // The result uses the same extra keys as the launch intent, so the caller reads the mode
        // back along with the address.
        i.putExtra("IS_DESTINATION", isDestination);
        i.putExtra("ADDRESS", selectedPlace);
        i.putExtra("latitude", latitude);
        i.putExtra("longitude", longitude);
        setResult(RESULT_OK, i);
        // The pickup address is saved to preferences only in pickup mode and only when it is
        // non-empty.
        if (!isDestination && !TextUtils.isEmpty(selectedPlace)) {
            appPreferenceManager.setPickUpAddress(selectedPlace);
        }
        // Only a pickup is stored. A null or 0 coordinate is never written to the fare calculator
        // preferences, so an earlier stored value survives.
        if (!isDestination && latitude != null && latitude != 0) {
            appPreferenceManager.setPickUpLatitudeFareCalculator(latitude + "");
        }
        if (!isDestination && longitude != null && longitude != 0) {
            appPreferenceManager.setPickUpLongitudeFareCalculator(longitude + "");
        }
        // finish comes after setResult so the caller receives these extras.
        finish();
    }

    private void showDialog(String message, String action, boolean cancelable) {
        // DialogDelegate ignores the callback, so these dialogs only inform and change no state.
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        // Cancelability is set on the dialog after it is shown.
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * resolves the address for the given coordinates with the device geocoder
     */
    private String getGeoAddress(double latitude, double longitude) {
        // Called from the background thread in CameraChangedListener, since
        // Geocoder.getFromLocation blocks; it returns the unknown_location string when there is no
        // result or a lookup error.
        String addressString = activity.getResources().getString(R.string.unknown_location);
        if (activity != null) {
            Geocoder geocoder = new Geocoder(activity, Locale.US);
            try {
                try {
                    // Asks for a single address in US locale and uses only the first result.
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        if (address != null) {
                            addressString = "";
                            // Joins all address lines with ", "; e.g. lines "12 Main St",
                            // "Springfield", "USA" give "12 Main St, Springfield, USA".
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressString = addressString + address.getAddressLine(i);
                                if (i < address.getMaxAddressLineIndex()) {
                                    addressString = addressString + ", ";
                                }
                            }
                        } else {
                            activity.getResources().getString(R.string.unknown_location);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.getResources().getString(R.string.unknown_location);
                }
            } catch (Throwable ignored) {
            }
        }
        return addressString;
    }


    /**
     * Map initialisation run once the SupportMapFragment's map is ready; setLocationPermission
     * repeats the same steps after a permission grant.
     */
    private class GoogleMapSetup implements OnMapReadyCallback {

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Stored first because every helper below reads pickLocationMap.
            pickLocationMap = googleMap;
            // Runtime permission checks exist only from Android M onward; on older versions the
            // my-location layer is turned on directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission the layer stays off here; a grant later leads to
                    // setLocationPermission, which enables it.
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                } else {
                    pickLocationMap.setMyLocationEnabled(true);
                }
            } else {
                pickLocationMap.setMyLocationEnabled(true);
            }
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_destination);
            View mapView = mapFragment.getView();
            alignMyLocation(mapView);

            // Destination mode keeps the pin hidden and moves the camera without clearing
            // firstTime, so the second camera change takes the camera centre as the point.
            if (isDestination) {
                txtHeader.setText(getResources().getString(R.string.your_destination));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.enter_your_destination));
                imgUserMapIcon.setVisibility(View.GONE);
                imgUserMapIcon.setImageResource(R.drawable.destination_pin);
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_destination);
                if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
                    focusToCurrentLocation(currentLatitude, currentLongitude);
                } else {
                    focusToCurrentLocation(pickUpLatitude, pickUpLongitude);
                }
                // Destination mode turns off the my-location button; pickup mode below turns it
                // on.
                pickLocationMap.getUiSettings().setMyLocationButtonEnabled(false);
                txtAddLocation.setText("");

            } else {
                txtHeader.setText(getResources().getString(R.string.your_pickup));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.enter_your_pick_up_location));
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_pickup);
                imgUserMapIcon.setImageResource(R.drawable.user_pin);
                if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
                    setMarkerAtLocation(currentLatitude, currentLongitude);
                }
                pickLocationMap.getUiSettings().setMyLocationButtonEnabled(true);
                // May be called with zero coordinates; callReverseGeoLocationApi ignores them.
                callReverseGeoLocationApi(currentLatitude, currentLongitude);
            }

            // Without a pickup_latitude extra, the passenger position held in
            // ApplicationController replaces the current pair and, if non-zero, the camera moves
            // there.
            if (!getIntent().hasExtra("pickup_latitude")) {
                currentLatitude = ApplicationController.PASSENGER_CURRENT_LAT;
                currentLongitude = ApplicationController.PASSENGER_CURRENT_LNG;
                if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
                    setMarkerAtLocation(currentLatitude, currentLongitude);
                }
            }
            // Listeners and the adapter are attached only now, because they need the map and the
            // connected Places client.
            setListeners();
            loadPlacesAutoCompleteData();
        }
    }

    /**
     * fills list and loads auto complete to get location from string
     */
    private void loadPlacesAutoCompleteData() {
        // When setLocationPermission calls this again, the item-click and editor listeners are
        // replaced, while addTextChangedListener adds one more watcher each time.
        txtAddLocation.setOnItemClickListener(new AutoCompleteTextCLickListener());
        txtAddLocation.setOnEditorActionListener(new AddressEditorActionListener());
        txtAddLocation.addTextChangedListener(new AddressTextWatcher());
        if (null != activity) {
            // The adapter fetches suggestions through mGoogleApiClient, so they arrive only while
            // the client is connected.
            mAdapter = new AddressAutoCompleteAdapter<AutocompletePrediction>(activity, mGoogleApiClient,
                    null, null);
            txtAddLocation.setAdapter(mAdapter);
            // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions start
            // after the first character.
            txtAddLocation.setThreshold(0);
        }
    }

    /**
     * sets auto text and clears focus
     *
     * @param text
     */
    private void setAutoTextAndClearFocus(String text) {
        // Skipped while the view is itself filling in a chosen suggestion, so a programmatic set
        // does not overwrite that completion.
        if (!txtAddLocation.isPerformingCompletion()) {
            txtAddLocation.setText(text);
            txtAddLocation.clearFocus();
            // Hiding the cursor marks the field as showing a resolved address;
            // ClearTextFieldOnClickListener shows it again.
            txtAddLocation.setCursorVisible(false);
        }
    }


    /**
     * Validates data
     *
     * @return true if there's no dialog needed to be shown
     */
    private boolean validatePickUp() {
        // Called only in destination mode, where it rejects a destination that equals the pickup,
        // either by exact coordinates or by identical address text.
        boolean isValid = true;

        // Exact double equality; e.g. pickup 12.5,77.6 and current 12.5,77.6 shows the dialog,
        // while 12.5001 does not unless the address strings match.
        if ((pickUpLatitude == currentLatitude && pickUpLongitude == currentLongitude)
                || (pickUpPlace != null && pickUpPlace.equals(selectedPlace))) {
            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
            isValid = false;

        }

        return isValid;
    }

    /**
     * validates pickup service
     *
     * @param locationInputModel
     */
    private void callValidatePickupLocationApi(LocationInputModel locationInputModel) {


        // The reply goes to ValidatePickupLocationApiCallResult, which returns the result only
        // when the server sends no message.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.validatePickupApiTask(activity, locationInputModel, new ValidatePickupLocationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * validates the destination location
     *
     * @param locationInputModel
     */
    private void callValidateDestinationLocationApi(LocationInputModel locationInputModel) {


        // The reply goes to ValidateDestinationLocationApiCallResult, which handles it the same
        // way as the pickup check.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.validateDestinationApiTask(activity, locationInputModel, new ValidateDestinationLocationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Like setMarkerAtLocation but it neither shows the pin nor clears firstTime, so
     * CameraChangedListener's second-change branch still runs afterwards.
     */
    private void focusToCurrentLocation(Double latitude, Double longitude) {

        LatLng destLatLng = new LatLng(latitude, longitude);
        if (latitude != null && longitude != null) {

            if (pickLocationMap != null) {
                pickLocationMap.clear();
            }

            hideKeyboard(txtAddLocation);

            // Same fixed zoom 13 and north-up bearing as setMarkerAtLocation.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(destLatLng).zoom(13).bearing(0).build();

            pickLocationMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private class ValidateDestinationLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                // An HTML page in place of the expected body is treated as a server error, and the
                // user sees a toast.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                    // Error dialogs are enabled again after this parse.
                    responseParser.setToShowErrorDialog(true);
                    // A non-empty server message means the location was refused, so it is shown
                    // and the screen stays open; an empty or missing message accepts the location
                    // and returns it.
                    if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                        displayToastMessage(locationServiceModel.getMessage());
                    } else {
                        sendResult();
                        hideKeyboard(txtAddLocation);
                    }
                }

            }
        }
    }

    private class ValidatePickupLocationApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            // Same handling as the destination reply: an HTML page gives a toast, a server message
            // blocks, otherwise the result is sent.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
                responseParser.setToShowErrorDialog(true);
                if (locationServiceModel != null && locationServiceModel.getMessage() != null && !locationServiceModel.getMessage().equalsIgnoreCase("")) {
                    displayToastMessage(locationServiceModel.getMessage());
                } else {
                    sendResult();
                    hideKeyboard(txtAddLocation);
                }
            }
        }
    }


    /**
     * Every callback is empty, so adding this watcher changes nothing.
     */
    private class AddressTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // do nothing
        }
    }

    private class AddressEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            boolean isActionClicked = false;
            // Only the Done action is consumed; other actions return false so the view's default
            // handling runs.
            if (i == EditorInfo.IME_ACTION_DONE) {
                txtAddLocation.clearFocus();
                hideKeyboard(txtAddLocation);
                isActionClicked = true;
            }
            return isActionClicked;
        }
    }

    private class UpdatedPlaceDetailsCallBack implements ResultCallback<PlaceBuffer> {

        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the buffer is released before returning; the success path releases it at
            // the end, so both paths free it.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Logger.error("Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            Logger.info("Place details received: " + place.getAddress().toString());
            LatLng mLatLng = place.getLatLng();

            // Both coordinate pairs take the place's position, so sendResult returns exactly this
            // place.
            currentLatitude = latitude = mLatLng.latitude;
            currentLongitude = longitude = mLatLng.longitude;

            setMarkerAtLocation(latitude, longitude);
            // The text is set only after the camera move, so the field shows the full Places
            // address rather than the suggestion text.
            setAutoTextAndClearFocus(place.getAddress().toString());
            txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));

            selectedPlace = (String) place.getAddress();
            // Stops reverse geocoding, so the camera change caused by setMarkerAtLocation cannot
            // replace this address with the API's formatted one.
            isAddressLoaded = false;

            places.release();

        }
    }

    private class AutoCompleteTextCLickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The chosen suggestion supplies only the place id; coordinates and address come later
            // from getPlaceById in UpdatedPlaceDetailsCallBack.
            final AutocompletePrediction item = mAdapter.getItem(i);

            final String placeId = item.getPlaceId();
            // Passing null gives the primary text without any style applied.
            final CharSequence primaryText = item.getPrimaryText(null);

            Logger.info("Autocomplete item selected: " + primaryText);

            com.google.android.gms.common.api.PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);

            placeResult.setResultCallback(new UpdatedPlaceDetailsCallBack());

            Logger.info("Called getPlaceById to get Place details for " + placeId);

            txtAddLocation.clearFocus();
            hideKeyboard(txtAddLocation);
        }
    }

    private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Every camera change is counted, whether it comes from a drag or from animateCamera.
            cameraChangedCount++;
            // Only the second change while firstTime is true runs this; it takes the camera centre
            // as the point, and setMarkerAtLocation then clears firstTime.
            if (cameraChangedCount == 2 && firstTime) {
                LatLng coordinate = pickLocationMap.getCameraPosition().target;
                setMarkerAtLocation(coordinate.latitude, coordinate.longitude);
                callReverseGeoLocationApi(coordinate.latitude, coordinate.longitude);
            }
            // After the first-time phase, a move is measured in metres from the last accepted
            // point, not from where the drag started.
            if (currentLatitude != null && currentLongitude != null && !firstTime) {
                LatLng coordinate = pickLocationMap.getCameraPosition().target;

                Location current_location = new Location("locationA");
                current_location.setLatitude(currentLatitude);
                current_location.setLongitude(currentLongitude);

                Location new_location = new Location("locationB");
                new_location.setLatitude(coordinate.latitude);
                new_location.setLongitude(coordinate.longitude);
                double distance = current_location.distanceTo(new_location);
                // Moves of 200 m or less are ignored; e.g. a 150 m drag keeps the address, a 250 m
                // drag resolves a new one and becomes the new reference point.
                if (distance > 200) {

                    currentLatitude = latitude = coordinate.latitude;
                    currentLongitude = longitude = coordinate.longitude;
                    try {
                        // The geocoder blocks, so the address is resolved on a new thread and the
                        // text field is updated back on the UI thread.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                selectedPlace = getGeoAddress(latitude, longitude);
                                Log.i("qwert", "passed to geo address" + String.valueOf(latitude) + " " + String.valueOf(longitude));


                                if (null != activity) {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != txtAddLocation) {
                                                setAutoTextAndClearFocus(selectedPlace);
                                            }

                                        }
                                    });
                                }
                            }
                        });
                        t.start();

                    } catch (Exception ignored) {

                    }
                }
            }
        }
    }

    /**
     * Receives the dialog callback and does nothing, so the info dialogs have no follow-up action.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String selectedDays) {
            // do no work
        }
    }

    private class ClearTextFieldOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Clears the field and readies it for typing; selectedPlace and the coordinates keep
            // their previous values.
            txtAddLocation.setText("");
            txtAddLocation.requestFocus();
            txtAddLocation.setCursorVisible(true);
            txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    private class BookACarOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With no place chosen, a non-cancelable dialog for the current mode is shown and
            // nothing is returned.
            if (selectedPlace.equalsIgnoreCase("")) {
                if (isDestination) {
                    showDialog(activity.getResources().getString(R.string.please_select_destination_location), "", false);
                } else {
                    showDialog(activity.getResources().getString(R.string.please_select_pickup_location), "", false);
                }
            } else {
                // Pickup mode skips validatePickUp; destination mode must pass it.
                if (!isDestination || validatePickUp()) {
                    LocationInputModel locationInputModel = new LocationInputModel();
                    // The model gets source and destination coordinates, but sendResult is called
                    // straight away without a server check.
                    if (isDestination) {
                        locationInputModel.setsLatitude(pickUpLatitude);
                        locationInputModel.setsLongitude(pickUpLongitude);
                        locationInputModel.setdLatitude(currentLatitude);
                        locationInputModel.setdLongitude(currentLongitude);
                        sendResult();
                    } else {
                        // Falls back to a GPS fix only when both coordinates are null; zero values
                        // are kept.
                        if (currentLatitude == null && currentLongitude == null) {
                            GPSTracker gpsTracker = new GPSTracker(activity);
                            Location location = gpsTracker.getLocation();
                            if (location != null) {
                                currentLatitude = location.getLatitude();
                                currentLongitude = location.getLongitude();
                            }
                        }
                        locationInputModel.setsLatitude(currentLatitude);
                        locationInputModel.setsLongitude(currentLongitude);
                        sendResult();
                    }

                }
            }
        }


    }

    private class ReverseGeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // With no parsed model, the field shows unknown_location and selectedPlace keeps its
            // old value.
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
            if (geoCodeModel == null) {
                setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
            } else {
                // Starts from the current field text, then uses the first formatted address when
                // the reply has results.
                selectedPlace = txtAddLocation.getText().toString();

                if (geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
                    selectedPlace = geoCodeModel.getResultGeoCodeList().get(0).getFormattedAddress();
                    setAutoTextAndClearFocus(selectedPlace);
                    txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
                } else {

                    // With an empty result list the field shows unknown_location, while
                    // selectedPlace keeps the field text read above.
                    setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
                    txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));

                }

            }
        }
    }

    private class GeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // Uses the first result's coordinates for the returned pair only, leaving the current
            // pair unchanged, and moves the camera there.
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
            if (geoCodeModel != null) {
                latitude = geoCodeModel.getResultGeoCodeList().get(0).getGeoMetryModel().getLocationModel().getLat();
                longitude = geoCodeModel.getResultGeoCodeList().get(0).getGeoMetryModel().getLocationModel().getLng();

                setMarkerAtLocation(latitude, longitude);
            }
        }
    }

    private class BackButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same as the back key: finishes without a result.
            finish();
            hideKeyboard(txtAddLocation);
        }
    }

    private class favLocationIconClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the saved location list; its reply arrives in onActivityResult under
            // FAV_LOCATION_REQUEST_CODE.
            Intent intent = new Intent(activity, LocationListActivity.class);
            activity.startActivityForResult(intent, AppConstants.FAV_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is hidden for every result; only an OK result with the favourites request
        // code is processed.
        hideKeyboard(txtAddLocation);
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.FAV_LOCATION_REQUEST_CODE) {
            favLocationProcessing(data);
        }
    }

    /**
     * Set true once a favourite has been applied.
     */
    boolean isFromFavorite = false;

    private void favLocationProcessing(Intent data) {

        // Needs the LocationJson extra; Gson parses it into a FavouriteLocationModel, whose
        // address and coordinates fill the field, selectedPlace and both coordinate pairs.
        if (activity != null && data.hasExtra("LocationJson")) {
            isFromFavorite = true;
            locationJson = data.getStringExtra("LocationJson");
            Gson gson = new Gson();
            FavouriteLocationModel addLocationModel = gson.fromJson(locationJson, FavouriteLocationModel.class);
            txtAddLocation.setText(addLocationModel.getFavouriteAddress());
            selectedPlace = addLocationModel.getFavouriteAddress();
            currentLatitude = latitude = addLocationModel.getFavouriteLatitude();
            currentLongitude = longitude = addLocationModel.getFavouriteLongitude();
            setMarkerAtLocation(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude());
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
                // An empty results array, as from a cancelled request, is ignored.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // On a grant, setLocationPermission repeats the map set-up with the
                        // my-location layer on.
                        setLocationPermission();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && shouldShowRequestPermissionRationale(permissions[0])) {
                        // Denied, but the system still allows a rationale, so the permission is
                        // asked for again.
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                        // Denied with no rationale allowed, which after a denial usually means the
                        // user chose not to be asked again, so a dialog offers the app settings
                        // instead.
                        showPermissionDialog(activity.getResources().getString(R.string.location_permission));
                    }
                }
                break;
        }
    }


    private void showPermissionDialog(String permissionMessage) {
        // A new dialog is built on every call, so duplicates are avoided by the isDialogShowing
        // flag in onResume, not by this isShowing check.
        permissionDialog = new PermissionDialog(activity, permissionMessage, new AllowClickListener(), new CancelClickListener());
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
            isDialogShowing = true;
        }
    }

    private class CancelClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                // Closing the permission dialog with Cancel clears the fare-calculator flag and
                // ends this activity together with the ones below it in the task.
                appPreferenceManager.setIsFromFareCalculatorPermission(false);
                activity.finishAffinity();
            }
        }
    }

    private class AllowClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(android.view.View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                // Records whether the settings trip began from the fare calculator before leaving
                // the app.
                if (isFromFareCalculator) {
                    appPreferenceManager.setIsFromFareCalculatorPermission(true);
                } else {
                    appPreferenceManager.setIsFromFareCalculatorPermission(false);
                }
                isDialogShowing = false;
                goToSettings();
            }
        }
    }

    private void goToSettings() {
        Intent i = new Intent();
        // Opens this package's app-details settings page, where the user can grant the permission
        // by hand.
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of this app's
        // back stack and recents; coming back runs onResume, which checks the permission again.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        // The permission is checked on every resume, so a grant made in settings is picked up on
        // return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                // Missing permission with no rationale allowed shows the settings dialog unless
                // one is already open; missing with a rationale allowed does nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))) {
                    if (!isDialogShowing) {
                        showPermissionDialog(activity.getResources().getString(R.string.location_permission));
                    }
                }
            } else {
                // Granted, or below M, the set-up runs; setLocationPermission itself skips the
                // work when the map is not ready or its layer is already on.
                setLocationPermission();
            }
        } else {
            setLocationPermission();
        }
        super.onResume();
    }

    /**
     * Repeats the map set-up from onMapReady. onResume calls it whenever the permission is
     * granted, but it does nothing until the map exists, nor once a set-up with the permission
     * has turned the my-location layer on, so a chosen place stays.
     */
    private void setLocationPermission() {
        if (pickLocationMap != null && !pickLocationMap.isMyLocationEnabled()) {
            // Same flag the Allow button writes, recorded whenever the deferred set-up runs.
            if (isFromFareCalculator) {
                appPreferenceManager.setIsFromFareCalculatorPermission(true);
            } else {
                appPreferenceManager.setIsFromFareCalculatorPermission(false);
            }
            // Enabled before the rest of the set-up so any later call to this method stops at the
            // guard above.
            pickLocationMap.setMyLocationEnabled(true);

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_destination);
            View mapView = mapFragment.getView();

            alignMyLocation(mapView);

            // Same destination set-up as onMapReady, including the fallback to the pickup
            // coordinates.
            if (isDestination) {
                txtHeader.setText(getResources().getString(R.string.your_destination));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.enter_your_destination));
                imgUserMapIcon.setVisibility(View.GONE);
                imgUserMapIcon.setImageResource(R.drawable.destination_pin);
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_destination);
                if (currentLatitude != null && currentLongitude != null && currentLatitude != 0 && currentLongitude != 0) {
                    focusToCurrentLocation(currentLatitude, currentLongitude);
                } else {
                    focusToCurrentLocation(pickUpLatitude, pickUpLongitude);
                }

                txtAddLocation.setText("");
            } else {
                txtHeader.setText(getResources().getString(R.string.your_pickup));
                btnLocation.setText(getResources().getString(R.string.select_location));
                txtAddLocation.setHint(getResources().getString(R.string.enter_your_pick_up_location));
                imgLocationIcon.setImageResource(R.drawable.shape_bullet_pickup);
                imgUserMapIcon.setImageResource(R.drawable.user_pin);

                // Unlike onMapReady, pickup mode fetches a GPS fix when both coordinates are null
                // before moving the camera and reverse geocoding.
                if (currentLatitude == null && currentLongitude == null) {
                    GPSTracker gpsTracker = new GPSTracker(activity);
                    Location location = gpsTracker.getLocation();
                    if (location != null) {
                        currentLatitude = location.getLatitude();
                        currentLongitude = location.getLongitude();
                    }
                }

                setMarkerAtLocation(currentLatitude, currentLongitude);
                callReverseGeoLocationApi(currentLatitude, currentLongitude);
            }

            // Without a pickup_latitude extra, the stored passenger position or a GPS fix replaces
            // the current pair, as in onMapReady.
            if (!getIntent().hasExtra("pickup_latitude")) {
                currentLatitude = ApplicationController.PASSENGER_CURRENT_LAT;
                currentLongitude = ApplicationController.PASSENGER_CURRENT_LNG;
                if (currentLatitude == null && currentLongitude == null) {
                    GPSTracker gpsTracker = new GPSTracker(activity);
                    Location location = gpsTracker.getLocation();
                    if (location != null) {
                        currentLatitude = location.getLatitude();
                        currentLongitude = location.getLongitude();
                    }
                }
                setMarkerAtLocation(currentLatitude, currentLongitude);
            }

            // Listeners and the adapter are attached again here because this path stands in for
            // the set-up that onMapReady does.
            setListeners();
            loadPlacesAutoCompleteData();
        }
    }

    /**
     * Moves the map to the device location, or requests the location permission first
     */
    private class GoogleMapMyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {
        @Override
        public boolean onMyLocationButtonClick() {
            // Returning false lets the map also do its own my-location camera move; true stops it
            // when the permission still has to be requested.
            boolean isConsumed = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Reverse geocoding is enabled again, so the device location replaces any address
                // taken earlier from autocomplete.
                isAddressLoaded = true;
                setGoogleMapLocation();
            } else {
                if (!(ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED)) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                    isConsumed = true;
                } else {
                    isAddressLoaded = true;
                    setGoogleMapLocation();
                }
            }
            return isConsumed;
        }
    }

    private void alignMyLocation(View mapView) {
        // Works only when the map view contains a child with the first id looked up; the control
        // is then found by the second id within that child's parent.
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // position on top, below the address field
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // Top margin is the address field height plus 120 px, so the control sits below the
            // field, with 30 px on the right and bottom.
            layoutParams.setMargins(0, CommonUtils.getTextViewHeight(txtAddLocation) + 120, 30, 30);
        }
    }
}
