package com.lanritro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanritro.R;

/**
 * One-button alert dialogs. Only the latest one is kept, so a new event can cancel it.
 */
public class AlertDialogMessage {

    private static AlertDialog alertDialog;

    /**
     * Called when the alert's OK button is pressed.
     */
    public interface AlertDialogListener {
        void onAlertDialogOkButtonListener();
    }

    public static void showAlertDialog(Activity activity, String message, final AlertDialogListener listener) {
        cancelPreviousAlertDialog();
        alertDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onAlertDialogOkButtonListener();
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Dismisses the last alert if it still shows. Safe to call from any thread.
     */
    public static void cancelPreviousAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }
}
