/*
 * Shows a fixed list of city names and a search field with suggestions from the same list,
 * labelled for an origin or a destination city. The mode comes from the IS_SOURCE intent extra,
 * which is read before initUI so that the header text can depend on it. Tapping the left header
 * button returns the field's text as LOCATION, together with IS_SOURCE, with RESULT_OK.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.lanritro.adapter.CityAdapter;
import com.lanritro.ui.AbstractFragmentActivity;

import java.util.ArrayList;

/**
 * Activity to select Source or destination city
 */
public class SelectLocationActivity extends AbstractFragmentActivity {

	private Activity activity;

	private AutoCompleteTextView autoCompleteTextViewCity;
	private ListView lvCities;
	private CityAdapter cityAdapter;
	private boolean isSource;
	private ArrayList<String> cityList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		activity = this;
		// This call must come before initUI, because initUI reads isSource to choose the header.
		getIntentData();
		initUI();
		setListeners();
	}

	@Override
	public void initUI() {
		super.initUI();
		if (isSource) {
			txtHeader.setText(activity.getResources().getString(
					R.string.txt_select_origin_city));
		} else {
			txtHeader.setText(activity.getResources().getString(
					R.string.txt_select_destination_city));
		}

		autoCompleteTextViewCity = (AutoCompleteTextView) findViewById(R.id.et_city);
		lvCities = (ListView) findViewById(R.id.lv_select_city);

		// Index-based inserts shift later entries, so the list ends up as Pune, Mumbai, Banglore,
		// Delhi, Hyderabad, Kolkata, Paris.
		cityList.add(0, "Pune");
		cityList.add(1, "Paris");
		cityList.add(1, "Mumbai");
		cityList.add(2, "Banglore");
		cityList.add(3, "Delhi");
		cityList.add(4, "Hyderabad");
		cityList.add(5, "Kolkata");

		setAdapter();
		setSearchAdapter();
	}

	/**
	 * to set city list adapter
	 */

	private void setAdapter() {
		cityAdapter = new CityAdapter(activity, cityList);
		if (cityList != null && cityList.size() > 0) {
			lvCities.setAdapter(cityAdapter);
		}
	}
/**
 * This method is used to set adapter to auto complete text view
 */
	private void setSearchAdapter() {
		ArrayAdapter<String> citySearchAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_list_item_1, cityList);
		autoCompleteTextViewCity.setThreshold(1);
		autoCompleteTextViewCity.setAdapter(citySearchAdapter);
	}

/**
 * This method is used to add the listeners on the view
 */
	private void setListeners() {
		ibtnLeft.setOnClickListener(new BackClickListener());
	}

	/**
	 * reading the data from intent
	 */
	private void getIntentData() {
		// A missing extra means destination mode.
		isSource = getIntent().getBooleanExtra("IS_SOURCE", false);
	}

	/**
	 * setting the location name to be passed back to calling activity
	 */
	private void setData() {
		// Whatever is in the field is returned, including empty text or text that matches no
		// listed city.
		String location = autoCompleteTextViewCity.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("LOCATION", location);
		intent.putExtra("IS_SOURCE", isSource);
		// The result is set before onBackPressed so that it is the one the caller receives.
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	/**
	 * Back click listener
	 */

	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			setData();
		}

	}
}
