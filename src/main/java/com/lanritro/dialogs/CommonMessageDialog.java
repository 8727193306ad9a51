/*
 * Follows the same pattern as the one-button info dialog, but on a two-button layout. The
 * constructor only stores the texts, the action string and the delegate, and onCreate binds them
 * to the views. Only the yes path reaches the delegate, so the caller learns of a yes but never of
 * a no.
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
 * A question with a no and a yes button; yes closes it and hands its action to the delegate, no
 * only closes it.
 */
public class CommonMessageDialog extends Dialog {

    private String noText;
    private String yesText;
    private String message;
    private String action;
    private CommunicationInterface communicationInterface;

    public CommonMessageDialog(Activity activity, String noText, String yesText, String message, String action,
                               CommunicationInterface communicationInterface) {
        super(activity);
        this.noText = noText;
        this.yesText = yesText;
        this.message = message;
        this.action = action;
        this.communicationInterface = communicationInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is called before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_message);
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        Button btnNo = (Button) findViewById(R.id.btn_no);
        btnNo.setText(noText);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no callback here; closing is the whole effect of no.
                dismiss();
            }
        });
        Button btnYes = (Button) findViewById(R.id.btn_yes);
        btnYes.setText(yesText);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the delegate runs, in the same order as the info
                // dialog.
                dismiss();
                communicationInterface.setCommunication(action);
            }
        });
    }
}
