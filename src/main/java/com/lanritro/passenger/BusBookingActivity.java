/*
 * Runs the bus search form, where the user picks the origin, the destination, a travel date and a
 * bus type. onCreate inflates the layout, initUI finds the views, and setListeners attaches one
 * small listener class per view. Origin and destination come back from SelectLocationActivity
 * through onActivityResult. The date comes from a DatePickerDialog whose callback is this
 * activity. The bus-type choice lives only in the text colours and selected flags of the four type
 * views.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.ui.AbstractFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class BusBookingActivity extends AbstractFragmentActivity implements DatePickerDialog.OnDateSetListener {
	
	private EditText etSource;
	private EditText etDestination;
	private EditText etJourneyDate;
	private TextView tvBusAc;
	private TextView tvBusNonAc;
	private TextView tvSleeper;
	private TextView tvSeater;
	/**
	 * Holds this activity so the inner listener classes can pass it as a Context and read
	 * resources through it.
	 */
	private Activity activity;
	private Button btnSearchBus;
	private ImageView ivTwoWayArrow;
	/**
	 * Rebuilt on every tap of the date field by showDateDialog, so it only ever refers to the most
	 * recent dialog.
	 */
	private DatePickerDialog datePickerDialog;
	/**
	 * Origin text captured when the swap arrow is tapped, then written into the destination field
	 * once the rotation finishes.
	 */
	private String source;
	/**
	 * Destination text captured, trimmed, when the swap arrow is tapped, then written into the
	 * origin field after the rotation.
	 */
	private String destination;
	private SimpleDraweeView simpleDraweeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initUI, because findViewById returns null until the
		// layout is inflated. initUI must run before setListeners, because the listeners attach to
		// the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_booking);
		activity = this;
		initUI();
		setListeners();
	}

	@Override
	public void initUI() {
		// The base initUI runs first. txtHeader, set at the end, is an inherited field.
		super.initUI();
		etSource = (EditText) findViewById(R.id.et_from);
		etDestination = (EditText) findViewById(R.id.et_to);
		etJourneyDate = (EditText) findViewById(R.id.et_journey_date);
		tvBusAc = (TextView) findViewById(R.id.tv_type_ac);
		tvBusNonAc = (TextView) findViewById(R.id.tv_type_non_ac);
		tvSleeper = (TextView) findViewById(R.id.tv_type_sleeper);
		tvSeater = (TextView) findViewById(R.id.tv_type_seater);
		btnSearchBus = (Button) findViewById(R.id.btn_search_bus);
		ivTwoWayArrow = (ImageView) findViewById(R.id.iv_two_way);
		txtHeader.setText(activity.getResources().getString(R.string.header_bus_booking));
	}

	private void setListeners() {
		// Each view gets its own listener instance. The four bus-type listeners differ only in
		// which flag they pass to setHighlightText.
		btnSearchBus.setOnClickListener(new ButtonSearchBusOnClickListener());
		etJourneyDate.setOnClickListener(new DateInputClickListener());
		tvBusAc.setOnClickListener(new TextViewBusAcOnClickListener());
		tvBusNonAc.setOnClickListener(new TextViewBusNonAcOnClickListener());
		tvSleeper.setOnClickListener(new TextViewBusSleeperOnClickListener());
		tvSeater.setOnClickListener(new TextViewBusSeaterOnClickListener());
		etSource.setOnClickListener(new EditTextSourceOnclickListener());
		etDestination.setOnClickListener(new EditTextDestinationOnclickListener());
		ivTwoWayArrow.setOnClickListener(new ImageViewTwoWayOnclickListener());
	}
	
	private class ButtonSearchBusOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The intent carries no extras, so none of the entered origin, destination, date or
			// bus type reaches SelectBusActivity.
			Intent searchBusIntent = new Intent(activity,SelectBusActivity.class);
			startActivity(searchBusIntent);
			
		}
		
	}
	
	private class DateInputClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			showDateDialog();
		}
	}
	
	private class TextViewBusAcOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			setHighlightText(true,false,false,false);
		}
		
	}
	
	private class TextViewBusNonAcOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			setHighlightText(false,true,false,false);
		}
		
	}
	
	private class TextViewBusSleeperOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			setHighlightText(false,false,true,false);
		}
		
	}
	
	private class TextViewBusSeaterOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			setHighlightText(false,false,false,true);
		}
		
	}
	
	/**
	 * Callers pass exactly one true flag. AC and Non-AC are mutually exclusive through setSelected
	 * plus the app colour. Sleeper and seater are mutually exclusive through text colour alone.
	 * Choosing sleeper or seater leaves the AC/Non-AC choice in place. For example, after AC then
	 * sleeper, AC stays selected and app-coloured, sleeper is app-coloured, and Non-AC and seater
	 * take the plain bus-type colour.
	 */
	private void setHighlightText(boolean ac,boolean nonAc,boolean sleeper,boolean seater){
		if(ac){
			tvBusAc.setTextColor(activity.getResources().getColor(R.color.app_color));
			tvBusAc.setSelected(true);
			tvBusNonAc.setSelected(false);
			tvSleeper.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
			tvSeater.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
			tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
		}if(nonAc){
			tvBusNonAc.setSelected(true);
			tvBusAc.setSelected(false);
			tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.app_color));
			tvSleeper.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
			tvSeater.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
			tvBusAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
		}if(sleeper){
			tvSleeper.setTextColor(activity.getResources().getColor(R.color.app_color));
			// Re-derives AC's colour from its current selected flag, so an earlier AC choice keeps
			// its highlight while sleeper is picked.
			if(tvBusAc.isSelected()){
				tvBusAc.setSelected(true);
				tvBusAc.setTextColor(activity.getResources().getColor(R.color.app_color));
			}else{
				tvBusAc.setSelected(false);
				tvBusAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
			}
				if(tvBusNonAc.isSelected()){
					tvBusNonAc.setSelected(true);
					tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.app_color));
				}else{
					tvBusNonAc.setSelected(false);
					tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
				}
			tvSeater.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
		}if(seater){
			tvSeater.setTextColor(activity.getResources().getColor(R.color.app_color));
			// Same preservation as the sleeper branch: the AC and Non-AC highlights follow their
			// selected flags rather than being cleared.
			if(tvBusAc.isSelected()){
				tvBusAc.setSelected(true);
				tvBusAc.setTextColor(activity.getResources().getColor(R.color.app_color));
			}else{
				tvBusAc.setSelected(false);
				tvBusAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
			}
			if(tvBusNonAc.isSelected()){
				tvBusNonAc.setSelected(true);
				tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.app_color));
			}else{
				tvBusNonAc.setSelected(false);
				tvBusNonAc.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
			}
			tvSleeper.setTextColor(activity.getResources().getColor(R.color.bus_type_color));
		}
		
	}
	
	private void showDateDialog(){
		// The dialog opens on today's date, in the default time zone.
		final Calendar c = Calendar.getInstance();
	    int year = c.get(Calendar.YEAR);
	    int month = c.get(Calendar.MONTH);
	    int day = c.get(Calendar.DAY_OF_MONTH);
	    datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
	    // The minimum is set one second before now, which keeps today at or after the minimum so
	    // it stays pickable. Earlier days are disabled.
	    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
	    datePickerDialog.show();
	}

	/**
	 * DatePicker months are zero-based, the same as Calendar.MONTH, so monthOfYear can be stored
	 * without adjustment.
	 */
	@Override
	public void onDateSet(DatePicker view, int yr, int monthOfYear, int date) 
	{
		String strDateTime = "";
		// The Calendar starts at the current instant and only its year, month and day are
		// replaced. The time of day it keeps does not appear in the output pattern.
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR , yr);
		c.set(Calendar.MONTH , monthOfYear);
		c.set(Calendar.DAY_OF_MONTH , date);
        // The pattern gives the full weekday name, the full month name, the day without a leading
        // zero and a four-digit year, in the default locale.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        c.setTimeZone(TimeZone.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());  
        try 
        {
            strDateTime = simpleDateFormat.format(c.getTime());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If formatting throws, the field is set to the empty string rather than left unchanged.
        etJourneyDate.setText(strDateTime);
	}
	
	private class EditTextSourceOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				Intent selectLocationIntent = new Intent(activity,SelectLocationActivity.class);
				selectLocationIntent.putExtra("IS_SOURCE", true);
				// Origin and destination share request code 4421. The IS_SOURCE extra, read back
				// in onActivityResult, tells the two results apart.
				startActivityForResult(selectLocationIntent, 4421);
		}
	}
	private class EditTextDestinationOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				Intent selectLocationIntent = new Intent(activity,SelectLocationActivity.class);
				selectLocationIntent.putExtra("IS_SOURCE", false);
				startActivityForResult(selectLocationIntent, 4421);
		}
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data){
	  super.onActivityResult(requestCode, resultCode, data);
	  // Cancelled results and results without data are ignored, which leaves both fields as they
	  // were.
	  if(resultCode==RESULT_OK){
	   if(requestCode==4421){
	    if(data!=null){
	     // Defaults to false, so a result missing IS_SOURCE fills the destination field.
	     boolean isSource = data.getBooleanExtra("IS_SOURCE",false);
	     String  selectedLocation = data.getStringExtra("LOCATION");
	     setLocationData(isSource,selectedLocation);
	    }
	   }
	  }
	 }
	
	private void setLocationData(boolean isSource,String location){
		if(isSource){
			// Concatenating with an empty string turns a null location into the literal text null
			// instead of throwing.
			etSource.setText(""+location);
		}else{
			etDestination.setText(""+location);
		}
	}
	
	private class ImageViewTwoWayOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The origin is read untrimmed while the destination is trimmed, so surrounding spaces
			// move with the origin text only.
			source = etSource.getText().toString();
			destination = etDestination.getText().toString().trim();
			Animation animationRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim_arrow);
			ivTwoWayArrow.startAnimation(animationRotation);
			// Swap source and destination once the arrow has rotated
			animationRotation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					etDestination.setText(source);
					etSource.setText(destination);
				}
			});
		} 
	}

}
