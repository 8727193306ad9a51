/*
 * Shows a fixed list of city names on the boarding-point layout, relabelled as a facilities
 * picker. The search field and the underline are hidden, though they are still given an adapter.
 * onCreate calls initUI, which fills cityList before the two adapters are built, and then attaches
 * the Done and Cancel listeners.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.adapter.BoardingPointListAdapter;
import com.lanritro.ui.AbstractFragmentActivity;

import java.util.ArrayList;

/**
 * Activity to Display the list of facilites
 */

public class SelectFacilitiesActivity extends AbstractFragmentActivity {

	private Activity activity;

	private AutoCompleteTextView autoCompleteTextViewSearch;
	private Button btnDone;
	private Button btnCancel;
	private TextView tvSelectPoint;
	private ListView lvPoints;
	private BoardingPointListAdapter boardingPointListAdapter;
	private boolean isBoarding = true;
	/**
	 * This list is shared by the list adapter and the search adapter, so both of them show the
	 * same six entries.
	 */
	private ArrayList<String> cityList = new ArrayList<String>();
	private ImageView ivLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_boarding_point);
		activity = this;
		initUI();
		setListeners();
	}

	/**
	 * initializing the UI components
	 */

	@Override
	public void initUI() {
		super.initUI();
		tvSelectPoint = (TextView) findViewById(R.id.tv_select_boarding_point);
		lvPoints = (ListView) findViewById(R.id.lv_select_point);
		autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.et_boarding_point);
		btnDone = (Button) findViewById(R.id.btn_done);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		// The search field is hidden but still gets an adapter in setSearchAdapter.
		autoCompleteTextViewSearch.setVisibility(View.GONE);

		tvSelectPoint.setText(activity.getResources().getString(
				R.string.txt_select_facilities));
		txtHeader.setText(activity.getResources().getString(
				R.string.txt_select_facilities));
		ivLine = (ImageView) findViewById(R.id.img_underline1);
		ivLine.setVisibility(View.GONE);

		
		// Explicit indexes append in order here, so the list reads Pune, Mumbai, Banglore, Delhi,
		// Hyderabad, Kolkata.
		cityList.add(0, "Pune");
		cityList.add(1, "Mumbai");
		cityList.add(2, "Banglore");
		cityList.add(3, "Delhi");
		cityList.add(4, "Hyderabad");
		cityList.add(5, "Kolkata");

		setAdapter();
		setSearchAdapter();
	}

	/**
	 * Adding the listeners
	 */

	private void setListeners() {

		btnDone.setOnClickListener(new ButtonDoneOnClickListener());
		btnCancel.setOnClickListener(new ButtonCancelOnClickListener());
	}

	/**
	 * This method is used to set the adapter to list view
	 */

	private void setAdapter() {
		// The adapter is always created, but it is attached only when the list has entries;
		// otherwise the list view keeps no adapter.
		boardingPointListAdapter = new BoardingPointListAdapter(activity,
				cityList);

		if (cityList != null && cityList.size() > 0) {
			lvPoints.setAdapter(boardingPointListAdapter);
		}
	}

	/**
	 * Adapter to display the data in auto complete text view
	 */

	private void setSearchAdapter() {

		ArrayAdapter<String> citySearchAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_list_item_1, cityList);
		// A threshold of one means that suggestions appear after the first typed character.
		autoCompleteTextViewSearch.setThreshold(1);
		autoCompleteTextViewSearch.setAdapter(citySearchAdapter);
	}

	/**
	 * Click listener for Cancel button
	 */

	private class ButtonCancelOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Click listener for Done button
	 */

	private class ButtonDoneOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}
}
