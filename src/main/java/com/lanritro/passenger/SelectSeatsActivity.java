/*
 * Shows the seat selection screen: onCreate sets the layout, keeps the activity reference and then
 * calls initUI, which runs the base setup before setting the header text.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;

import com.lanritro.ui.AbstractFragmentActivity;

/**
 * Select seats screen.
 * 
 */
public class SelectSeatsActivity extends AbstractFragmentActivity {

	/** Class object. */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_seats);
		activity = this;
		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();
		txtHeader.setText(activity.getResources().getString(R.string.txt_select_seats));
	}
}
