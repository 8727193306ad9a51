/*
 * Lets the passenger pick a pickup or destination place and returns it to the caller as a result
 * intent carrying IS_DESTINATION, ADDRESS, latitude and longitude. onCreate builds a Places client
 * and wires the widgets, then reads the mode from the intent and requests the previously used
 * places for that mode. Typing filters that list by address prefix and falls back to a Google
 * places request when nothing matches or no list exists, with isGoogleAdpater recording which list
 * the rows show. A picked row, a resolved place ID or a map pick sets RESULT_OK and finishes the
 * activity.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.lanritro.adapter.AddressAutoCompleteAdapter;
import com.lanritro.adapter.DestinationListAdapter;
import com.lanritro.adapter.GooglePlaceListAdapter;
import com.lanritro.model.GooglePlaceModel;
import com.lanritro.model.GooglePredictionModel;
import com.lanritro.model.PreviousDestinationList;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * this activity show list of locations/destinations stored previously destination list
 * and also show google auto complete suggestions on find list when user type in search field
 */
public class SelectDestinationActivity extends AbstractFragmentActivity
		implements AppConstants {

	private Activity activity;

	private AutoCompleteTextView txtDestination;
	private ListView lvLocations;
	private ImageButton ibtnClear;
	private Button btnMap;	
	
	private boolean isDestination;
	private String carTypeId;

	/**
	 * Full list from the previous-places request. It stays null until a non-empty response
	 * arrives, and the text watcher always filters this copy, never a filtered one.
	 */
	private ArrayList<PreviousDestinationList> previousDestinationLists;
	/**
	 * Latest Google predictions. While isGoogleAdpater is true, onListItemClick reads this list by
	 * row position, so it must match the list shown.
	 */
	private ArrayList<GooglePlaceModel> googlePlaceModels;
	private GoogleApiClient mGoogleApiClient;
	
	/**
	 * Tells which list lvLocations shows: googlePlaceModels when true, a list of previous places
	 * when false. GoogleApiResult sets it to true and setAdapter sets it to false, so it follows
	 * whichever adapter was set last.
	 */
	private boolean isGoogleAdpater = false;

	/**
	 * Filled only by UpdatedPlaceDetailsCallBack, just before those values are put into the result
	 * intent.
	 */
	private double currentLatitude;
	private double currentLongitude;

	/**
	 * Kept so that emptying the search field can cancel a Google request that is still pending.
	 */
	private ApiCallAsyncTask apiCallGooglePlacesAsyncTask;

	private AddressAutoCompleteAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_destination);
		activity = this;
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addApi(Places.GEO_DATA_API)
				.build();
		// initUi has to run first, because loadPlacesAutoCompleteData and getIntentData use
		// txtDestination, and getIntentData also uses the header set up by the base initUI.
		initUi();

		setStatusBar();
		loadPlacesAutoCompleteData();
		getIntentData();		
		
	}

	/**
	 * getting data from intent
	 */
	private void getIntentData() {
		
		// A caller that sends no IS_DESTINATION extra gets destination mode, which sets the
		// header, the hint and which previous-places request is made.
		isDestination =  getIntent().getBooleanExtra("IS_DESTINATION", true);
		carTypeId =  getIntent().getStringExtra("CAR_TYPE_ID");
		if(isDestination){
			txtHeader.setText(R.string.select_dest);	
			txtDestination.setHint(activity.getString(R.string.select_dest_loc));	
			previousDestinationApiCall();
		}else{
			txtHeader.setText(R.string.select_pickup_location);
			txtDestination.setHint(activity.getString(R.string.select_pickup_loc));	
			previousSourceApiCall();
		}
	}

	/**
	 * initalizing ui widgets
	 */
	private void initUi() {
		super.initUI();
		
		if (txtNotificationCount != null) {
			txtNotificationCount.setVisibility(View.GONE);
			}
		
		txtDestination = (AutoCompleteTextView) findViewById(R.id.txt_destination);
		lvLocations = (ListView) findViewById(R.id.lv_locations);
		ibtnClear = (ImageButton) findViewById(R.id.ibtn_clear_text_field);
		btnMap = (Button) findViewById(R.id.btn_map);
		btnMap.setTypeface(null, Typeface.BOLD);

		setListener();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
			// The client is connected only while the activity is started; getPlaceDetails checks
			// isConnected and does nothing while it is not.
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

	/**
	 * setting listeners
	 */
	private void setListener() {
		
		txtDestination.setOnClickListener(new AutocompleteTextviewOnClicklistener());		
		ibtnClear.setOnClickListener(new ClearTextFieldOnClickListener());		
		btnMap.setOnClickListener(new onMapClick());
		lvLocations.setOnItemClickListener(new onListItemClick());
	}

	/**
	 * loading auto suggestion places according to user enter text
	 */
	private void loadPlacesAutoCompleteData() {

		txtDestination.setOnItemClickListener(new AutoCompleteTextCLickListener());
		txtDestination.setOnEditorActionListener(new AddressEditorActionListener());
		txtDestination.addTextChangedListener(new AddressTextWatcher());
		

	}

	private void setAutoTextAndClearFocus(String address) {

		// setText fires AddressTextWatcher, so the text is not replaced while the view is itself
		// inserting a chosen completion.
		if (!txtDestination.isPerformingCompletion()) {
			txtDestination.setText(address);
			txtDestination.clearFocus();
			txtDestination.setCursorVisible(false);
		}

	}

	/**
	 * previous destination locations api call
	 */
	private void previousDestinationApiCall() {

		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getPreviousDestinationApiTask(activity,new PreviousLocationsApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * previous source locations/ pickup locations api call
	 */
	private void previousSourceApiCall() {

		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getPreviousSourceApiTask(activity,new PreviousLocationsApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * google places api call to get user input suggestion places
	 * @param search user input
	 */
	private void googleApiCall(String search){
		
		// The task is kept in a field so AddressTextWatcher can cancel it once the field is
		// emptied.
		apiCallGooglePlacesAsyncTask = AsyncTaskForRequest.getGooglePlaceApiTask(activity, search,new GoogleApiResult()); 
		apiCallGooglePlacesAsyncTask.execute(apiCallGooglePlacesAsyncTask);
	}
	
	private void setGoogleAdapter(ArrayList<GooglePlaceModel> tempModels){
		
		GooglePlaceListAdapter googlePlaceListAdapter = new GooglePlaceListAdapter(activity, tempModels);
		lvLocations.setAdapter(googlePlaceListAdapter);
	}

	private void setAdapter(ArrayList<PreviousDestinationList> tempModels) {

		DestinationListAdapter destinationListAdapter = new DestinationListAdapter(activity, tempModels);
		lvLocations.setAdapter(destinationListAdapter);
		// Any list of previous places, whether full or filtered, resets the flag so that row
		// clicks read the adapter's own items instead of googlePlaceModels.
		isGoogleAdpater = false;
		destinationListAdapter.notifyDataSetChanged();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
		// A cancelled map pick returns here and leaves this screen open with nothing set.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// The map screen opened by onMapClick: its address and coordinates are forwarded as this
		// screen's result, and missing coordinates become 0.0.
		case RESULT_GET_DESTINATION:
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra("IS_DESTINATION", isDestination);
			resultIntent.putExtra("CAR_TYPE_ID", carTypeId);
			resultIntent.putExtra("ADDRESS", data.getStringExtra("ADDRESS"));
			resultIntent.putExtra("latitude",data.getDoubleExtra("latitude", 0.0));
			resultIntent.putExtra("longitude", data.getDoubleExtra("longitude", 0.0));
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		}
	}
	
	private void getPlaceDetails(String placeId){
		
		// Without a connected client the tap is ignored, and no result is set.
		if(mGoogleApiClient!=null && mGoogleApiClient.isConnected()){
			
			PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
					.getPlaceById(mGoogleApiClient, placeId);
			placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
				
				@Override
				public void onResult(PlaceBuffer places) {
					// Only the first place in the buffer is used. On failure nothing is set and
					// the screen stays open.
					if (places.getStatus().isSuccess()) {
						final Place myPlace = places.get(0);
						LatLng queriedLocation = myPlace.getLatLng();
						Log.v("Latitude is", "" + queriedLocation.latitude);
						Log.v("Longitude is", "" + queriedLocation.longitude);
						Intent intent = new Intent();
						intent.putExtra("IS_DESTINATION", isDestination);
						intent.putExtra("CAR_TYPE_ID", carTypeId);
						intent.putExtra("ADDRESS", myPlace.getAddress());
						intent.putExtra("latitude",queriedLocation.latitude);
						intent.putExtra("longitude", queriedLocation.longitude);
						setResult(RESULT_OK, intent);
						finish();
					}
					// The buffer is released on both paths, including after finish has been called
					// on success.
					places.release();
				}
			});
			
		}
		
	}

	/**
	 * called when we get data from google places api call
	 */
	private class GoogleApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {

			// A response that arrives after the field was emptied is dropped, so late Google
			// results cannot replace the restored list of previous places.
			if (txtDestination != null
					&& txtDestination.getText().toString().length() > 0) {

				GooglePredictionModel predictionModel = responseParser
						.getGooglePredictionModel(json);

				if (predictionModel != null) {
					isGoogleAdpater = true;
					// A new list is built for each response, so row positions always refer to the
					// latest predictions.
					googlePlaceModels = new ArrayList<GooglePlaceModel>();
					googlePlaceModels.addAll(predictionModel.getPredictions());
					
					setGoogleAdapter(googlePlaceModels);
					
				}

			}
		}

	}

	/**
	 * called when we get response from previous destination list api call
	 */
	private class PreviousLocationsApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			
			// An empty or unparsable response leaves previousDestinationLists untouched, so the
			// text watcher keeps using the Google branch.
			ArrayList<PreviousDestinationList> tempModels = responseParser.getDestinationList(json);
			
			if(tempModels!=null && !tempModels.isEmpty()){
				previousDestinationLists = new ArrayList<PreviousDestinationList>();
				previousDestinationLists.addAll(tempModels);
				isGoogleAdpater = false;
				setAdapter(previousDestinationLists);
				
			}
		}

	}

	/**
	 * text field clear listener
	 */
	private class ClearTextFieldOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Setting empty text fires AddressTextWatcher, which cancels any pending Google
			// request and restores the full list of previous places, if there is one.
			txtDestination.setText("");
			txtDestination.clearFocus();
			txtDestination.requestFocus();
			txtDestination.setCursorVisible(true);
			hideKeyboard(txtDestination);
		}

	}

	/**
	 * keyboard done action listener for the address field
	 */
	private class AddressEditorActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean handled=false;
			// Only the done action is consumed. Returning false for any other action leaves the
			// default editor handling in place.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				txtDestination.clearFocus();
				hideKeyboard(txtDestination);
				handled= true;
			}

			return handled;
		}

	}

	/**
	 * callback when we get places results
	 */
	private class UpdatedPlaceDetailsCallBack implements
			ResultCallback<PlaceBuffer> {

		@Override
		public void onResult(PlaceBuffer places) {
			
			if (!places.getStatus().isSuccess()) {

				Logger.error("Place query did not complete. Error: "
						+ places.getStatus().toString());
				places.release();
				return;

			} else {
				// The coordinates are stored in the fields and the field shows the resolved
				// address before the result is built.
				final Place place = places.get(0);
				Logger.info("Place details received: "	+ place.getAddress().toString());
				LatLng mLatLng = place.getLatLng();
				currentLatitude = mLatLng.latitude;
				currentLongitude = mLatLng.longitude;
				setAutoTextAndClearFocus(place.getAddress().toString());
				// Unlike the row-click and map paths, this result intent carries no CAR_TYPE_ID.
				Intent intent = new Intent();
				intent.putExtra("IS_DESTINATION", isDestination);				
				intent.putExtra("ADDRESS", place.getAddress().toString());
				intent.putExtra("latitude",currentLatitude);
				intent.putExtra("longitude", currentLongitude);
				setResult(RESULT_OK, intent);
				places.release();
				finish();
				
			}
		}
	}

	private class AutoCompleteTextCLickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			final AutocompletePrediction item = mAdapter.getItem(position);
			final String placeId = item.getPlaceId();
			final CharSequence primaryText = item.getPrimaryText(null);

			Logger.info("Autocomplete item selected: " + primaryText);

			// The lookup is asynchronous; UpdatedPlaceDetailsCallBack later sets the result and
			// finishes.
			PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
					.getPlaceById(mGoogleApiClient, placeId);
			placeResult.setResultCallback(new UpdatedPlaceDetailsCallBack());
			Logger.info("Called getPlaceById to get Place details for "	+ placeId);

			txtDestination.clearFocus();
			hideKeyboard(txtDestination);
		}

	}

	private class AddressTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {

			// The text is trimmed first, so input made only of spaces counts as empty.
			String txt = charSequence.toString().trim();
			int txtlength = txt.length();
			if (previousDestinationLists != null	&& previousDestinationLists.size() > 0) {
				if (txtlength > 0) {
					// user text is matched literally as a case-insensitive prefix
					String quotedTxt = Pattern.quote(txt);
					ArrayList<PreviousDestinationList> listClone = new ArrayList<PreviousDestinationList>();
					for (PreviousDestinationList	previousDestinationList : previousDestinationLists) {
						if(isDestination){
							// The match is a case-insensitive prefix match on the address for the
							// current mode. With the addresses Main Street and Market Road, typing
							// ma keeps both, typing mar keeps only Market Road, and typing xyz
							// keeps none and falls through to googleApiCall.
							if (previousDestinationList.getDestinationAddress().matches("(?i)("	+ quotedTxt + ").*")) {
								listClone.add(previousDestinationList);
							}
						}else{
							if (previousDestinationList.getSourceAddress().matches("(?i)("+ quotedTxt + ").*")) {
								listClone.add(previousDestinationList);
							}
							
						}
					}

					// Matches from the previous places take priority. Google is queried only when
					// the filter leaves nothing.
					if (listClone.size() > 0) {
						setAdapter(listClone);
					} else {
						googleApiCall(txt);
					}

				} else {
					
					if(apiCallGooglePlacesAsyncTask!=null){
						apiCallGooglePlacesAsyncTask.cancel(true);
					}
					setAdapter(previousDestinationLists);
				}
			} else {
				// With no previous places, the list is cleared first and Google is queried for the
				// text as typed.
				lvLocations.setAdapter(null);
				googleApiCall(txt);
			}
			

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	private class onListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent,View view,	int position, long id) {
			
			hideKeyboard(txtDestination);
			
			if(isGoogleAdpater){
				// googlePlaceModels is indexed directly because the Google adapter is built from
				// that same list.
				getPlaceDetails(googlePlaceModels.get(position).getPlace_id());
			}else{
				// The row's own place: a filtered list shows only some of the previous places.
				PreviousDestinationList previousDestination = (PreviousDestinationList) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("IS_DESTINATION", isDestination);
				intent.putExtra("CAR_TYPE_ID", carTypeId);
				// The mode picks either the destination fields or the source fields of the stored
				// entry for the address and coordinates.
				if(isDestination){
					intent.putExtra(
						"ADDRESS",
						previousDestination
								.getDestinationAddress());
					intent.putExtra(
						"latitude",
						previousDestination
								.getDestinationLatitude());
					intent.putExtra(
						"longitude",
						previousDestination
								.getDestinationLongitude());
				}else{
					intent.putExtra(
							"ADDRESS",
							previousDestination
									.getSourceAddress());
						intent.putExtra(
							"latitude",
							previousDestination
									.getSourceLatitude());
						intent.putExtra(
							"longitude",
							previousDestination
									.getSourceLongitude());
				}
				
				
				setResult(RESULT_OK, intent);
				finish();
			}
			
		}

	}

	private class AutocompleteTextviewOnClicklistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (txtDestination.getText().length() > 0) {
				// Selecting all makes the next keystroke replace the whole address instead of
				// appending to it.
				txtDestination.selectAll();
			}
		}
		
	}
	
	
	private class onMapClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// The map picker's result comes back through onActivityResult.
			Intent intent = new Intent(activity, FareDialogLocationFromMapActivity.class);
			intent.putExtra("IS_DESTINATION", isDestination);
			// The map picker's result comes back to onActivityResult under RESULT_GET_DESTINATION.
			activity.startActivityForResult(intent, RESULT_GET_DESTINATION);
		}
		
	}
	

}
