/*
 * Shows the address from the given model and requires a non-blank nickname. On save it writes the
 * nickname into that same model object and passes it to the screen that opened the dialog. The
 * opener is matched by its type among four screens; from any other activity, save just closes the
 * dialog.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.model.AddLocationModel;
import com.lanritro.passenger.BookingHistoryInvoiceActivity;
import com.lanritro.passenger.ConfirmBookingActivity;
import com.lanritro.passenger.ConfirmLaterBookingActivity;
import com.lanritro.passenger.ConfirmRideShareBookingActivity;

/**
 * Asks for a favourite location's nickname; save puts it in the model and hands the model to the
 * screen's addLocation.
 */
public class AddUpdateLocationDialog extends Dialog {

    private Activity activity;
    private AddLocationModel addLocationModel;

    public AddUpdateLocationDialog(Activity activity, String mode, AddLocationModel addLocationModel) {
        super(activity);
        this.activity = activity;
        this.addLocationModel = addLocationModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requestWindowFeature fails once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_update_location);
        ((TextView) findViewById(R.id.txt_address)).setText(addLocationModel.getFavouriteAddress());
        final EditText etNickname = (EditText) findViewById(R.id.et_nickname);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a nickname of only spaces is rejected.
                String nickname = etNickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(activity, R.string.msg_nickname, Toast.LENGTH_SHORT).show();
                    return;
                }
                addLocationModel.setFavouriteNickname(nickname);
                // Dismissed before addLocation runs, so the dialog is already closed when the
                // screen's handler starts.
                dismiss();
                addLocation();
            }
        });
    }

    private void addLocation() {
        // Each of the four screens declares its own addLocation, so the call is cast per type.
        if (activity instanceof BookingHistoryInvoiceActivity) {
            ((BookingHistoryInvoiceActivity) activity).addLocation(addLocationModel);
        } else if (activity instanceof ConfirmBookingActivity) {
            ((ConfirmBookingActivity) activity).addLocation(addLocationModel);
        } else if (activity instanceof ConfirmLaterBookingActivity) {
            ((ConfirmLaterBookingActivity) activity).addLocation(addLocationModel);
        } else if (activity instanceof ConfirmRideShareBookingActivity) {
            ((ConfirmRideShareBookingActivity) activity).addLocation(addLocationModel);
        }
    }
}
