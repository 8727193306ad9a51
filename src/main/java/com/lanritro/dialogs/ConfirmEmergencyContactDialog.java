/*
 * Pre-fills an editable name field and a plain number label from the constructor arguments. Cancel
 * just closes. Confirm reads the edited name at click time, trims it and passes it to the delegate
 * with the unchanged number.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.delegate.ContactConfirmationInterface;

/**
 * Shows a picked contact, its name editable; confirm hands the name and number on, and the screen
 * closes the dialog once it takes them.
 */
public class ConfirmEmergencyContactDialog extends Dialog {

    private String contactName;
    private String contactNumber;
    private ContactConfirmationInterface contactConfirmationInterface;

    public ConfirmEmergencyContactDialog(Activity activity, String contactName, String contactNumber,
                                         ContactConfirmationInterface contactConfirmationInterface) {
        super(activity);
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactConfirmationInterface = contactConfirmationInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_emergency_contact);
        // Final so the confirm listener can read what the user has typed by the time of the click,
        // rather than the original name.
        final EditText etContactName = (EditText) findViewById(R.id.et_contact_name);
        etContactName.setText(contactName);
        ((TextView) findViewById(R.id.txt_contact_number)).setText(contactNumber);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns "  Home  " into "Home", and turns a name made only of spaces into
                // an empty string; no further check is made before the hand-off.
                contactConfirmationInterface.setContactDetails(etContactName.getText().toString().trim(), contactNumber);
            }
        });
    }
}
