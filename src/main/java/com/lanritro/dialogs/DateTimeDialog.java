/*
 * Shows the discounted fare estimate above a date picker and a time picker. On OK it combines both
 * pickers into one Calendar and rejects any moment not after now with a toast. Otherwise it closes
 * and calls back into the hosting booking screen. The host must be a ConfirmLaterBookingActivity,
 * since the result is delivered by casting the stored activity.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.model.EstimateFareResponseModel;
import com.lanritro.passenger.ConfirmLaterBookingActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.DateUtils;

import java.util.Calendar;

/**
 * Picks the pickup date and time of an advance booking, with the ride's estimate shown. The time
 * must lie ahead; OK hands it to the screen as text to show and as epoch milliseconds to send.
 */
public class DateTimeDialog extends Dialog {

    private Activity activity;
    private EstimateFareResponseModel estimateFareResponseModel;

    public DateTimeDialog(Activity activity, EstimateFareResponseModel estimateFareResponseModel) {
        super(activity);
        this.activity = activity;
        this.estimateFareResponseModel = estimateFareResponseModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_time);
        ((TextView) findViewById(R.id.txt_estimated_fare)).setText(activity.getString(R.string.estimated_charges) + ": "
                + estimateFareResponseModel.getCurrency() + " "
                + CommonUtils.formatFigureToTwoPlaces(estimateFareResponseModel.getEstimateFareWithDiscount()));
        final DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
        // The date picker blocks past days, but the time picker has no floor, which is why OK
        // checks the full timestamp again.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar pickupTime = Calendar.getInstance();
                // DatePicker and Calendar both count months from zero, and getCurrentHour gives
                // 0–23 whatever the display mode, so the values pass through unchanged. Seconds
                // become 0, while milliseconds keep the current clock's value.
                pickupTime.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                // Example: at 10:15:30, picking today at 10:15 gives 10:15:00. That is not after
                // now, so the toast shows and the dialog stays open.
                if (pickupTime.getTimeInMillis() <= System.currentTimeMillis()) {
                    Toast.makeText(activity, R.string.select_future_time, Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                ((ConfirmLaterBookingActivity) activity).setDateTime(DateUtils.getInstance().getDateFromLong(
                        pickupTime.getTimeInMillis(), AppConstants.PENDING_PAYMENT_DATE_FORMAT),
                        String.valueOf(pickupTime.getTimeInMillis()));
            }
        });
    }
}
