/*
 * Shows the booking-confirmation screen. It has a proceed-to-pay button and a cancellation-policy
 * link. onCreate inflates the layout, initUI finds both views, and setListeners gives each its own
 * listener. Tapping the policy text starts CancelationPolicyActivity with a plain intent. This
 * screen keeps no state beyond its view references and a reference to itself, used as the Context
 * for that intent.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanritro.ui.AbstractFragmentActivity;

public class BusConfirmBookingDetailsActivity extends AbstractFragmentActivity{
	private Activity activity;
	private TextView tvCancellationPolicy;
	private Button btnProceed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_bus_booking_details);
		activity = this;
		initUI();
		// setListeners depends on initUI having found both views. Swapping the two calls would
		// dereference null fields.
		setListeners();
	}
	@Override
	public void initUI() {
		super.initUI();
		btnProceed = (Button) findViewById(R.id.btn_proceed_pay);
		tvCancellationPolicy = (TextView) findViewById(R.id.tv_cancelation_policy);
	}
	
	private void setListeners(){
		btnProceed.setOnClickListener(new ButtonProccedToPayOnClickListener());
		tvCancellationPolicy.setOnClickListener(new TextViewCancelationPolicyOnClickListener());
	}
	
	private class ButtonProccedToPayOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
		}
	}
	
	private class TextViewCancelationPolicyOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View view) {
			// The plain intent carries no extras, so the policy screen gets no booking data.
			Intent cancelationPolicyIntent = new Intent(activity,CancelationPolicyActivity.class);
			startActivity(cancelationPolicyIntent);
		}
	}

}
