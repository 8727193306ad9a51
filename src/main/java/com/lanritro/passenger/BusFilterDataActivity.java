/*
 * Drives a bus-search filter screen: it inflates the filter layout, looks up its views, and wires
 * each one to a click handler. Bus-type and departure-time taps only restyle views in place,
 * through two highlight helpers that keep one option lit per group. The location, operator,
 * facility and apply rows each open another activity. All selection lives in the views themselves
 * (text colour, image resource and the selected flag), so nothing is gathered or passed on when
 * filters are applied. onCreate must run initUI before setListeners, since the listeners are
 * attached to the views initUI fetched.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanritro.ui.AbstractFragmentActivity;

/**
 * Extends the shared fragment activity, from which it inherits initUI and the txtHeader and
 * tvReset views it uses without declaring them.
 */
public class BusFilterDataActivity extends AbstractFragmentActivity {

    /**
     * Holds this activity once onCreate runs; it is the Context for resources and intents,
     * including from the inner listener classes.
     */
    private Activity activity;

    /**
     * Bus-type toggles; only the AC and non-AC views use the selected flag, while sleeper and
     * seater record their choice only through text colour.
     */
    private TextView tvBusAc, tvBusNonAc, tvSleeper, tvSeater;
    private RelativeLayout rlBoardingPoint, rlDroppingPoint, rlBusOperators, rlFacilities;
    /**
     * Departure-time rows; a tap on a row restyles its matching text view and icon below.
     */
    private LinearLayout llDawn, llDay, llEve, llNight;
    private TextView tvDawnTime, tvDayTime, tvEveTime, tvNightTime;
    private ImageView ivDawn, ivDay, ivEve, ivNight;
    /**
     * Fetched in initUI but given no listeners or values in this class.
     */
    private TextView tvMaxPriceVal, tvMinPriceVal;
    private Button btnApplyFilters;
    private SeekBar rangeSeekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initUI, since every findViewById there searches this layout.
        setContentView(R.layout.activity_filter_buses);

        // Must be set before initUI, which reads activity.getResources(); with the calls swapped
        // the header line would throw a NullPointerException.
        activity = this;

        initUI();
        setListeners();

    }

    @Override
    public void initUI() {
        // Runs the inherited setup first, then binds each field to its view by id; a wrong id or
        // view type shows up here as null or a ClassCastException.
        super.initUI();

        tvBusAc = (TextView) findViewById(R.id.tv_type_ac);
        tvBusNonAc = (TextView) findViewById(R.id.tv_type_non_ac);
        tvSleeper = (TextView) findViewById(R.id.tv_type_sleeper);
        tvSeater = (TextView) findViewById(R.id.tv_type_seater);

        rlBoardingPoint = (RelativeLayout) findViewById(R.id.rl_boarding_point);
        rlDroppingPoint = (RelativeLayout) findViewById(R.id.rl_dropping_points);
        rlBusOperators = (RelativeLayout) findViewById(R.id.rl_bus_operators);
        rlFacilities = (RelativeLayout) findViewById(R.id.rl_facilities);

        llDawn = (LinearLayout) findViewById(R.id.ll_dawn);
        llDay = (LinearLayout) findViewById(R.id.ll_day);
        llEve = (LinearLayout) findViewById(R.id.ll_eve);
        llNight = (LinearLayout) findViewById(R.id.ll_night);

        tvDawnTime = (TextView) findViewById(R.id.tv_dawn);
        tvDayTime = (TextView) findViewById(R.id.tv_day);
        tvEveTime = (TextView) findViewById(R.id.tv_eve);
        tvNightTime = (TextView) findViewById(R.id.tv_night);

        // txtHeader and tvReset are inherited fields, not assigned in this class.
        txtHeader.setText(activity.getResources().getString(R.string.txt_filter));
        tvReset.setVisibility(View.VISIBLE);

        ivDawn = (ImageView) findViewById(R.id.iv_dawn);
        ivDay = (ImageView) findViewById(R.id.iv_day);
        ivEve = (ImageView) findViewById(R.id.iv_eve);
        ivNight = (ImageView) findViewById(R.id.iv_night);

        tvMaxPriceVal = (TextView) findViewById(R.id.tv_max);
        tvMinPriceVal = (TextView) findViewById(R.id.tv_min);

        btnApplyFilters = (Button) findViewById(R.id.btn_apply_filter);

        rangeSeekbar = (SeekBar) findViewById(R.id.rangeSeekbar);
    }

    /**
     * Each view gets its own listener instance; every handler either calls one of the two
     * highlight helpers with exactly one flag true or starts an activity.
     */
    private void setListeners() {
        tvBusAc.setOnClickListener(new TextViewBusAcOnClickListener());
        tvBusNonAc.setOnClickListener(new TextViewBusNonAcOnClickListener());
        tvSleeper.setOnClickListener(new TextViewBusSleeperOnClickListener());
        tvSeater.setOnClickListener(new TextViewBusSeaterOnClickListener());

        rlBoardingPoint.setOnClickListener(new RelativeLayoutBoardingPointOnClickListener());
        rlDroppingPoint.setOnClickListener(new RelativeLayoutDroppingPointOnClickListener());
        rlBusOperators.setOnClickListener(new RelativeLayoutBusOperatorsOnClickListener());
        rlFacilities.setOnClickListener(new RelativeLayoutFacilitiesOnClickListener());

        llDawn.setOnClickListener(new LinearLayoutDawnOnClickListener());
        llDay.setOnClickListener(new LinearLayoutDayOnClickListener());
        llEve.setOnClickListener(new LinearLayoutEveOnClickListener());
        llNight.setOnClickListener(new LinearLayoutNightOnClickListener());

        btnApplyFilters.setOnClickListener(new ButtonApplyFilterOnClickListner());
    }

    /**
     * Colours the tapped bus-type option with app_color and the others with bus_type_color. AC and
     * non-AC exclude each other through the selected flag; sleeper and seater exclude each other
     * but keep whichever AC choice was made. Example: tapping AC then Sleeper leaves AC selected
     * and both AC and Sleeper in app_color; tapping Non-AC next selects Non-AC, clears AC, and
     * resets Sleeper and Seater to bus_type_color.
     */
    private void setHighlightText(boolean isAc, boolean isNonAc, boolean isSleeper, boolean isSeater) {

        // The branches are separate ifs, so if more than one flag were true the later branches
        // would overwrite earlier styling; the listeners always pass one.
        if (isAc) {

            tvBusAc.setTextColor(activity.getResources().getColor(R.color.app_color));
            tvBusAc.setSelected(true);
            tvBusNonAc.setSelected(false);
            tvSleeper.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            tvSeater.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
        }

        // Mirrors the AC branch; it also greys sleeper and seater, so switching the AC choice
        // drops any berth highlight.
        if (isNonAc) {

            tvBusNonAc.setSelected(true);
            tvBusAc.setSelected(false);
            tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.app_color));
            tvSleeper.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            tvSeater.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            tvBusAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));

        }

        // Sets Sleeper's colour, then redraws AC and non-AC from their current selected flags so
        // the AC choice survives, and greys Seater.
        if (isSleeper) {

            tvSleeper.setTextColor(activity.getResources().getColor(R.color.app_color));

            // Reads the flag and writes the same value back, so only the colour is refreshed here.
            if (tvBusAc.isSelected()) {
                tvBusAc.setSelected(true);
                tvBusAc.setTextColor(activity.getResources().getColor(R.color.app_color));
            } else {
                tvBusAc.setSelected(false);
                tvBusAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            }

            if (tvBusNonAc.isSelected()) {
                tvBusNonAc.setSelected(true);
                tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.app_color));
            } else {
                tvBusNonAc.setSelected(false);
                tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            }

            tvSeater.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
        }

        // Same as the sleeper branch with the roles of Sleeper and Seater swapped.
        if (isSeater) {

            tvSeater.setTextColor(activity.getResources().getColor(R.color.app_color));


            if (tvBusAc.isSelected()) {
                tvBusAc.setSelected(true);
                tvBusAc.setTextColor(activity.getResources().getColor(R.color.app_color));
            } else {
                tvBusAc.setSelected(false);
                tvBusAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            }

            if (tvBusNonAc.isSelected()) {
                tvBusNonAc.setSelected(true);
                tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.app_color));
            } else {
                tvBusNonAc.setSelected(false);
                tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            }

            tvSleeper.setTextColor(activity.getResources().getColor(R.color.bus_type_color));

        }

    }

    /**
     * Lights one departure slot: its text gets app_color and its icon the _selected drawable,
     * while the other three get bus_type_color and their plain drawables. Each branch sets all
     * eight views, so the result depends only on the flag that is true, not on earlier taps; with
     * several true, the last one checked in dawn, day, eve, night order wins.
     */
    private void setHighlightTextAndImage(boolean isDawn, boolean isDay, boolean isEve, boolean isNight) {

        if (isDawn) {

            tvDawnTime.setTextColor(activity.getResources().getColor(R.color.app_color));
            ivDawn.setImageResource(R.drawable.img_dawn_selected);
            tvDayTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivDay.setImageResource(R.drawable.img_day);
            tvEveTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivEve.setImageResource(R.drawable.img_eve);
            tvNightTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivNight.setImageResource(R.drawable.img_night);
        }

        if (isDay) {

            tvDawnTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivDawn.setImageResource(R.drawable.img_dawn);
            tvDayTime.setTextColor(activity.getResources().getColor(R.color.app_color));
            ivDay.setImageResource(R.drawable.img_day_selected);
            tvEveTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivEve.setImageResource(R.drawable.img_eve);
            tvNightTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivNight.setImageResource(R.drawable.img_night);
        }

        if (isEve) {

            tvDawnTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivDawn.setImageResource(R.drawable.img_dawn);
            tvDayTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivDay.setImageResource(R.drawable.img_day);
            tvEveTime.setTextColor(activity.getResources().getColor(R.color.app_color));
            ivEve.setImageResource(R.drawable.img_eve_selected);
            tvNightTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivNight.setImageResource(R.drawable.img_night);

        }

        if (isNight) {

            tvDawnTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivDawn.setImageResource(R.drawable.img_dawn);
            tvDayTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivDay.setImageResource(R.drawable.img_day);
            tvEveTime.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
            ivEve.setImageResource(R.drawable.img_eve);
            tvNightTime.setTextColor(activity.getResources().getColor(R.color.app_color));
            ivNight.setImageResource(R.drawable.img_night_selected);
        }

    }

    /**
     * Listeners for the four bus-type views; each passes a single true flag at its own position in
     * setHighlightText.
     */
    private class TextViewBusAcOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setHighlightText(true, false, false, false);
        }
    }

    private class TextViewBusNonAcOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setHighlightText(false, true, false, false);
        }
    }

    private class TextViewBusSleeperOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setHighlightText(false, false, true, false);
        }
    }

    private class TextViewBusSeaterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setHighlightText(false, false, false, true);
        }
    }

    /**
     * Starts the point-selection screen without an IS_BOARDING extra; the dropping-point listener
     * below opens the same screen and differs only by sending false.
     */
    private class RelativeLayoutBoardingPointOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SelectBoardingPointActivity.class);
            startActivity(intent);
        }
    }

    private class RelativeLayoutDroppingPointOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SelectBoardingPointActivity.class);
            // The only extra sent to the point-selection screen in this class.
            intent.putExtra("IS_BOARDING", false);
            startActivity(intent);
        }
    }

    /**
     * Opens the operator list with a bare intent; no current filter state travels with it.
     */
    private class RelativeLayoutBusOperatorsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SelectBusOperatorActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Likewise opens the facilities list with no extras.
     */
    private class RelativeLayoutFacilitiesOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SelectFacilitiesActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Listeners for the four time-slot rows; each maps to one position in
     * setHighlightTextAndImage.
     */
    private class LinearLayoutDawnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setHighlightTextAndImage(true, false, false, false);
        }
    }

    private class LinearLayoutDayOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setHighlightTextAndImage(false, true, false, false);
        }
    }

    private class LinearLayoutEveOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setHighlightTextAndImage(false, false, true, false);
        }
    }

    private class LinearLayoutNightOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setHighlightTextAndImage(false, false, false, true);
        }
    }

    /**
     * Starts the booking-details screen with no extras; the chosen bus type and time slot remain
     * only in this screen's views.
     */
    private class ButtonApplyFilterOnClickListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, BusBookingDetailsActivity.class);
            startActivity(intent);
        }
    }

}
