/*
 * Starts the stub server before the launcher activity is created, then walks the activity's decor
 * view depth first and prints one line for each visible text field, non-empty text view or
 * spinner, so a run shows the first screen as text.
 */
package com.lanritro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * The start: the stub server, then the launcher, LoginActivity, in Robolectric, printing what the
 * screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view returns before its children are reached, so its whole subtree
        // is left out of the print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because every EditText is also a TextView; the field
        // prints as "[hint: text]" rather than as its bare text.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof android.widget.Spinner) {
            System.out.println("[" + ((android.widget.Spinner) view).getSelectedItem() + " v]");
            // A Spinner is an AdapterView, so a ViewGroup; returning here prints only the selected
            // item and keeps its item views from being printed a second time.
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
