/*
 * Shows a non-cancelable dialog whose message and two button actions come from the caller, with
 * the views supplied by the dialog_permission layout. Neither button dismisses the dialog here, so
 * each listener passed in must close it itself.
 */
package com.lanritro.permissions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanritro.R;

/**
 * Explains a refused permission, with a button to the app's settings and a cancel button.
 */
public class PermissionDialog extends Dialog {

    private String message;
    private View.OnClickListener allowClickListener;
    private View.OnClickListener cancelClickListener;

    public PermissionDialog(Activity activity, String message, View.OnClickListener allowClickListener,
                            View.OnClickListener cancelClickListener) {
        super(activity);
        this.message = message;
        this.allowClickListener = allowClickListener;
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        // Back presses and touches outside the dialog do nothing.
        setCancelable(false);
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        findViewById(R.id.btn_allow).setOnClickListener(allowClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(cancelClickListener);
    }
}
