/*
 * Inflates the cancellation policy layout and sets the shared header to the policy title; it loads
 * no data.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.lanritro.ui.AbstractFragmentActivity;

public class CancelationPolicyActivity extends AbstractFragmentActivity {

    private Activity activity;
    private Button btnConfirmBooking;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelation_policy);
        activity = this;
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        // Runs after super.initUI, which supplies txtHeader.
        txtHeader.setText(activity.getResources().getString(R.string.txt_cancelation_policy));


    }
}
