/*
 * Binds two texts and two caller-supplied click listeners onto the shared two-button message
 * layout, reusing its yes and no views. okText and okListener go on the yes button, and cancelText
 * and cancelListener go on the no button.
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

/**
 * A message with two buttons, each handing its click to the screen's listener, which decides
 * whether the dialog closes.
 */
public class TwoButtonActionDialog extends Dialog {

    private String okText;
    private String cancelText;
    private String message;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public TwoButtonActionDialog(Activity activity, String okText, String cancelText, String message,
                                 View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(activity);
        this.okText = okText;
        this.cancelText = cancelText;
        this.message = message;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the title bar to be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_message);
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        Button btnYes = (Button) findViewById(R.id.btn_yes);
        btnYes.setText(okText);
        // The listeners are set directly rather than wrapped, so clicks never dismiss the dialog
        // by themselves. A listener must call dismiss itself, and a null listener leaves its
        // button doing nothing.
        btnYes.setOnClickListener(okListener);
        Button btnNo = (Button) findViewById(R.id.btn_no);
        btnNo.setText(cancelText);
        btnNo.setOnClickListener(cancelListener);
    }
}
