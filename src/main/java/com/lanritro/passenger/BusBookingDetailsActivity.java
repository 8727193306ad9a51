/*
 * Shows the booking-details screen with a screen-specific header. Its one button opens the
 * confirmation screen, BusConfirmBookingDetailsActivity. The lifecycle follows the same order as
 * the other screens: inflate the layout, look up the views in initUI, then attach the listeners.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanritro.ui.AbstractFragmentActivity;

public class BusBookingDetailsActivity extends AbstractFragmentActivity{
	private Button btnConfirmBooking;
	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_booking_details);
		activity = this;
		initUI();
		setListeners();
	}
	
	@Override
	public void initUI() {
		super.initUI();
		// The header is set before the button lookup. Both need the layout inflated in onCreate.
		txtHeader.setText(activity.getResources().getString(R.string.txt_details_header));
		btnConfirmBooking = (Button) findViewById(R.id.btn_confirm_booking);
	}
	
	private void setListeners(){
		btnConfirmBooking.setOnClickListener(new ButtonConfirmBookingOnClickListener());
	}
	
	private class ButtonConfirmBookingOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The intent carries no extras, so the next screen receives nothing from this one.
			Intent bookingDetailsIntent = new Intent(activity,BusConfirmBookingDetailsActivity.class);
			startActivity(bookingDetailsIntent);
		}
	}

}
