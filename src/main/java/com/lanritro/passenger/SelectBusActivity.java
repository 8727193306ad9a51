/*
 * Shows a bus search result screen: the source and destination cities and a date in the header, a
 * list of two fixed sample buses, and three sort headers for time, duration and price. The filter
 * icon opens BusFilterDataActivity. Each sort header toggles its own arrow between up and down and
 * hides the other two arrows, so after a click only that header's arrow is visible. The three
 * direction flags are kept separately, and none of the header clicks reorders the list.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.adapter.BusDetailAdapter;
import com.lanritro.model.BusDetailModel;
import com.lanritro.ui.AbstractFragmentActivity;

import java.util.ArrayList;

/**
 * This Activity is used to specify the Bus and its details. This class extends AbstractFragmentActivity.
 */

public class SelectBusActivity extends AbstractFragmentActivity{

    private Activity activity;
    private TextView tvDateTime;
    /**
     * Arrow icons for the three sort headers; after any header click, only that header's arrow is
     * visible.
     */
    private ImageView ivTime,ivDuration,ivPrice;
    private RelativeLayout rlTimeFilter,rlPriceFilter,rlDurationFilter;
    private BusDetailAdapter busDetailAdapter;
    private ArrayList<BusDetailModel> busDetailModelArrayList;
    private ListView lvBusDetails;
    /**
     * Default city names that setDataToFields shows in the header.
     */
    private String sourceCity = "Pune", destinationCity = "Banglore";
    /**
     * Each flag starts true, so the first click on a header shows its up arrow; a flag changes
     * only when its own header is clicked.
     */
    boolean isUpArrowDuration = true, isUpArrowTime= true, isUpArrowPrice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bus);
        activity = this;
        initUI();
        getIntentData();
        setListeners();
    }

    /**
     * This method is used to initialize UI.
     */

    public void initUI() {
        super.initUI();

        tvDateTime = (TextView) findViewById(R.id.tv_date);
        // The source, destination and filter views come from the parent activity and are made
        // visible here for this screen.
        tvSourceCty.setVisibility(View.VISIBLE);
        tvDestinationCity.setVisibility(View.VISIBLE);
        ibFilter.setVisibility(View.VISIBLE);
        lvBusDetails = (ListView) findViewById(R.id.lv_bus_details);

        rlTimeFilter = (RelativeLayout) findViewById(R.id.rl_time);
        rlPriceFilter = (RelativeLayout) findViewById(R.id.rl_price);
        rlDurationFilter = (RelativeLayout) findViewById(R.id.rl_duration);

        ivTime = (ImageView) findViewById(R.id.iv_time_arrow);
        ivDuration = (ImageView) findViewById(R.id.iv_duration);
        ivPrice = (ImageView) findViewById(R.id.iv_price);

        setDataToFields();
        setAdapter();
    }

    private void setListeners() {
        ibFilter.setOnClickListener(new ImageButtonFilterOnClickListener());
        rlDurationFilter.setOnClickListener(new RelativeLayoutDurationOnClickListener());
        rlPriceFilter.setOnClickListener(new RelativeLayoutPriceOnClickListener());
        rlTimeFilter.setOnClickListener(new RelativeLayoutTimeOnClickListener());
    }

    private void setDataToFields() {
        tvSourceCty.setText(sourceCity);
        tvDestinationCity.setText(destinationCity);
        // The date text is a fixed string, not read from the intent.
        tvDateTime.setText("14 June,Wed");
    }

    private void getIntentData() {
    }

    private void setAdapter() {
        // A new list on each call, filled with two sample entries at indexes 0 and 1 so the first
        // model is listed first.
        busDetailModelArrayList = new ArrayList<>();

        // static sample bus entries
        BusDetailModel busDetailModel = new BusDetailModel();
        busDetailModel.setTravelsName("vrl travels");
        busDetailModel.setBusType("A/C Semi Sleeper(2+1)");
        busDetailModel.setBusType("Ac 2X2");
        busDetailModel.setCharges( "TZS 250");
        busDetailModel.setJourneyDuration("14h:00m");
        busDetailModel.setSeatsLeft(12);
        busDetailModel.setJourneyTime("17:00-7:30");

        BusDetailModel busDetailModel1 = new BusDetailModel();
        busDetailModel1.setTravelsName("vrl travels");
        busDetailModel1.setBusType("A/C Sleeper(2+1)");
        busDetailModel1.setCharges( "TZS 330");
        busDetailModel1.setJourneyDuration("14h:00m");
        busDetailModel1.setSeatsLeft(12);
        busDetailModel1.setJourneyTime("17:00-7:30");

        busDetailModelArrayList.add(0,busDetailModel);
        busDetailModelArrayList.add(1,busDetailModel1);

        busDetailAdapter = new BusDetailAdapter(activity,busDetailModelArrayList);
        lvBusDetails.setAdapter(busDetailAdapter);
    }

    /**
     * This inner class is used to perform actions on filter icon click.
     */

    private class ImageButtonFilterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the filter screen without extras and without waiting for a result.
            Intent intent = new Intent(activity,BusFilterDataActivity.class);
            startActivity(intent);
        }
    }

    /**
     * This inner class is used to enable the arrow related on duration field when pressed.
     */

    private class RelativeLayoutDurationOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // As a worked sequence: a Duration click shows its up arrow; a Price click hides it
            // and shows the price up arrow; a second Duration click shows the duration down arrow,
            // because the first click left isUpArrowDuration false.
            if (isUpArrowDuration) {
                ivDuration.setVisibility(View.VISIBLE);
                ivDuration.setImageResource(R.drawable.img_filter_up_arrow);
                ivPrice.setVisibility(View.GONE);
                ivTime.setVisibility(View.GONE);
                isUpArrowDuration = false;
            } else {
                ivDuration.setVisibility(View.VISIBLE);
                ivDuration.setImageResource(R.drawable.img_filter_arrow_down);
                ivPrice.setVisibility(View.GONE);
                ivTime.setVisibility(View.GONE);
                isUpArrowDuration = true;
            }
        }
    }

    /**
     * This inner class is used to enable the arrow related on price field when pressed.
     */

    private class RelativeLayoutPriceOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The same toggle as for duration: the price arrow alternates between up and down on
            // each click, and the time and duration arrows are hidden.
            if (isUpArrowPrice) {
                ivPrice.setVisibility(View.VISIBLE);
                ivPrice.setImageResource(R.drawable.img_filter_up_arrow);
                ivDuration.setVisibility(View.GONE);
                ivTime.setVisibility(View.GONE);
                isUpArrowPrice = false;
            } else {
                ivPrice.setVisibility(View.VISIBLE);
                ivPrice.setImageResource(R.drawable.img_filter_arrow_down);
                ivDuration.setVisibility(View.GONE);
                ivTime.setVisibility(View.GONE);
                isUpArrowPrice = true;
            }

        }
    }

    /**
     * This inner class is used to enable the arrow related on time field when pressed.
     */

    private class RelativeLayoutTimeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The time arrow alternates on each of its own clicks, independently of the other two
            // flags, so its direction does not reset when another header is chosen.
            if (isUpArrowTime) {
                ivTime.setVisibility(View.VISIBLE);
                ivTime.setImageResource(R.drawable.img_filter_up_arrow);
                ivDuration.setVisibility(View.GONE);
                ivPrice.setVisibility(View.GONE);
                isUpArrowTime = false;
            } else {
                ivTime.setVisibility(View.VISIBLE);
                ivTime.setImageResource(R.drawable.img_filter_arrow_down);
                ivDuration.setVisibility(View.GONE);
                ivPrice.setVisibility(View.GONE);
                isUpArrowTime = true;
            }
        }
    }
}
