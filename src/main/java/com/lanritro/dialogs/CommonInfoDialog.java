/*
 * Builds a title-less dialog from a message, a button label and an action string given at
 * construction. onCreate binds them to the views, and a click closes the dialog and then forwards
 * the action string to an optional delegate.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;

/**
 * A message with one button; the button closes it and hands its action to the delegate.
 */
public class CommonInfoDialog extends Dialog {

    private String buttonText;
    private String message;
    private String action;
    private CommunicationInterface communicationInterface;

    public CommonInfoDialog(Activity activity, String buttonText, String message, String action,
                            CommunicationInterface communicationInterface) {
        super(activity);
        this.buttonText = buttonText;
        this.message = message;
        this.action = action;
        this.communicationInterface = communicationInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_info);
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setText(buttonText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the delegate reacts with this dialog already gone; with a
                // null delegate the button only closes the dialog.
                dismiss();
                if (communicationInterface != null) {
                    communicationInterface.setCommunication(action);
                }
            }
        });
    }
}
