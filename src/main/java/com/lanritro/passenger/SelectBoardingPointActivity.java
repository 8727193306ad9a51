/*
 * Lets the user pick a boarding point or, when the screen is opened with IS_BOARDING false, a
 * dropping point, from a fixed list of six cities. The IS_BOARDING extra is read in onCreate
 * before initUI, because initUI uses it to choose the header, label and search hint texts. The
 * same cityList backs both the list view's BoardingPointListAdapter and the search box's
 * ArrayAdapter, so both show the same entries.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.adapter.BoardingPointListAdapter;
import com.lanritro.ui.AbstractFragmentActivity;

import java.util.ArrayList;

/**
 * This Activity is used to select boarding/dropping point for traveling.
 */

public class SelectBoardingPointActivity extends AbstractFragmentActivity{

    private Activity activity;
    private ListView lvPoints;
    private TextView tvSelectPoint;
    private AutoCompleteTextView autoCompleteTextViewSearch;
    /**
     * False when the filter screen opens this picker for the dropping point.
     */
    private boolean isBoarding = true;
    private Button btnDone,btnCancel;
    /**
     * Created with the activity and filled once in initUI, so a new instance never holds
     * duplicates; both adapters share this list.
     */
    private ArrayList<String> cityList = new ArrayList<>();
    private BoardingPointListAdapter boardingPointListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_boarding_point);
        activity = this;
        // A missing extra means boarding mode, and it must be read before initUI picks the texts.
        isBoarding = getIntent().getBooleanExtra("IS_BOARDING", true);
        initUI();
        setListeners();

    }

    @Override
    public void initUI() {
        super.initUI();

        tvSelectPoint = (TextView) findViewById(R.id.tv_select_boarding_point);
        lvPoints = (ListView) findViewById(R.id.lv_select_point);
        autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.et_boarding_point);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        // Only these three texts differ between the two modes; the list and the search behave the
        // same.
        if(isBoarding){
            tvSelectPoint.setText(activity.getResources().getString(R.string.txt_select_boarding_point));
            autoCompleteTextViewSearch.setHint(activity.getResources().getString(R.string.txt_enter_boarding_point));
            txtHeader.setText(activity.getResources().getString(R.string.txt_select_boarding_point_header));
        }else {
            tvSelectPoint.setText(activity.getResources().getString(R.string.txt_select_dropping_point));
            autoCompleteTextViewSearch.setHint(activity.getResources().getString(R.string.hint_enter_dropping_point));
            txtHeader.setText(activity.getResources().getString(R.string.txt_select_dropping_point_header));
        }

        // Indexed inserts into the empty list give the order Pune, Mumbai, Banglore, Delhi,
        // Hyderabad, Kolkata in both the list and the suggestions.
        cityList.add(0, "Pune");
        cityList.add(1, "Mumbai");
        cityList.add(2, "Banglore");
        cityList.add(3, "Delhi");
        cityList.add(4, "Hyderabad");
        cityList.add(5, "Kolkata");

        setAdapter();
        setSearchAdapter();
    }

    private void setListeners() {
        btnDone.setOnClickListener(new ButtonDoneOnClickListener());
        btnCancel.setOnClickListener(new ButtonCancelOnClickListener());
    }


    private void setAdapter() {
        boardingPointListAdapter = new BoardingPointListAdapter(activity, cityList);

        // The list view gets its adapter only when the list has entries; with the six cities above
        // it always does.
        if (cityList != null && cityList.size() > 0) {
            lvPoints.setAdapter(boardingPointListAdapter);
        }
    }

    private void setSearchAdapter() {

        ArrayAdapter<String> citySearchAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, cityList);

        // Suggestions start after one typed character; for example typing "M" suggests Mumbai,
        // because ArrayAdapter's filter matches entries by prefix.
        autoCompleteTextViewSearch.setThreshold(1);
        autoCompleteTextViewSearch.setAdapter(citySearchAdapter);
    }

    /**
     * This inner class is used to perform actions on done button pressed.
     */

    private class ButtonDoneOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * This inner class is used to perform actions on cancel button pressed.
     */

    private class ButtonCancelOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }
}
