/*
 * Base for the app's screens. In onCreate it builds per-screen helpers and loads the fonts, and it
 * registers each live screen in ApplicationController.activityStack until onDestroy. It also flips
 * the shared IS_PAUSED flag as screens pause and resume. Subclasses call initUI() after
 * setContentView so the header fields point at real views, and any header view a layout lacks
 * stays null. clearActivityStack uses that registry to finish every screen at once, while
 * goToActivity and switchToActivity start screens with optional extras.
 */
package com.lanritro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.networking.ResponseParser;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;

import java.util.ArrayList;

/**
 * The app's screens: the shared header, fonts, stored data, server reply parsing and moving
 * between screens. A screen sets its content view, then calls initUI(), which finds the header.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {

    /**
     * These are built once per screen in onCreate, so they are null until super.onCreate has run
     * in a subclass.
     */
    protected AppPreferenceManager appPreferenceManager;
    protected ResponseParser responseParser;
    protected Gson gson;
    /**
     * Loaded from assets on every onCreate, so the font files named by AppConstants must exist
     * there, or Typeface.createFromAsset throws.
     */
    protected Typeface typefaceRegular;
    protected Typeface typefaceRegularRound;

    /**
     * Header views filled in by initUI; each is null until then, or when the layout has no view
     * with that id.
     */
    protected TextView txtHeader;
    protected TextView txtNotificationCount;
    protected ImageButton ibtnLeft;
    protected ImageButton ibtnRight;
    protected ImageButton ibtnEditProfile;
    protected ImageButton ibtnShare;
    protected ImageButton ibtnLocation;
    protected Button btnRate;
    protected TextView tvReset;
    protected TextView tvSourceCty;
    protected TextView tvDestinationCity;
    protected ImageButton ibFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding here and removing in onDestroy keeps the stack to the screens that are not yet
        // destroyed.
        ApplicationController.activityStack.add(this);
        appPreferenceManager = new AppPreferenceManager(this);
        responseParser = new ResponseParser(this);
        gson = new Gson();
        typefaceRegular = createTypeFace(AppConstants.FONT_TYPE_VARELA_REGULAR);
        typefaceRegularRound = createTypeFace(AppConstants.FONT_TYPE_VARELA_ROUND);
    }

    /**
     * Finds the header views. The header's back button closes the screen until a screen sets
     * its own listener.
     */
    public void initUI() {
        txtHeader = (TextView) findViewById(R.id.txt_header);
        txtNotificationCount = (TextView) findViewById(R.id.txt_notification_count);
        ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
        ibtnRight = (ImageButton) findViewById(R.id.ibtn_right);
        ibtnEditProfile = (ImageButton) findViewById(R.id.ibtn_edit_profile);
        ibtnShare = (ImageButton) findViewById(R.id.ibtn_share);
        ibtnLocation = (ImageButton) findViewById(R.id.ibtn_location);
        btnRate = (Button) findViewById(R.id.btn_rate);
        tvReset = (TextView) findViewById(R.id.tv_reset);
        tvSourceCty = (TextView) findViewById(R.id.tv_source_city);
        tvDestinationCity = (TextView) findViewById(R.id.tv_destination_city);
        ibFilter = (ImageButton) findViewById(R.id.ib_filter);
        // Layouts without a back button leave ibtnLeft null, so the default listener is set only
        // when the button exists.
        if (ibtnLeft != null) {
            ibtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void setHeaderTypeface() {
        if (txtHeader != null) {
            txtHeader.setTypeface(typefaceRegularRound, Typeface.BOLD);
        }
    }

    public void setStatusBar() {
        // Window.setStatusBarColor exists from API 21, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }
    }

    public Typeface createTypeFace(String fontName) {
        return Typeface.createFromAsset(getAssets(), fontName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationController.IS_PAUSED = false;
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so the flag already reads paused during the rest of the pause;
        // onResume clears it only after super.onResume.
        ApplicationController.IS_PAUSED = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ApplicationController.activityStack.remove(this);
        super.onDestroy();
    }

    /**
     * Opens a screen over this one.
     */
    public void goToActivity(Activity activity, Class<?> classToOpen, Bundle bundle) {
        Intent intent = new Intent(activity, classToOpen);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens a screen in place of this one.
     */
    public void switchToActivity(Activity activity, Class<?> classToOpen, Bundle bundle) {
        goToActivity(activity, classToOpen, bundle);
        // Finishing after starting means Back from the new screen skips this one.
        activity.finish();
    }

    /**
     * Closes every open screen of the app.
     */
    public void clearActivityStack() {
        // The loop runs over a copy, so any removal from activityStack while screens finish cannot
        // change the list being looped over.
        for (Activity activity : new ArrayList<>(ApplicationController.activityStack)) {
            activity.finish();
        }
        // The stack is cleared at once rather than as each onDestroy runs, so it is empty as soon
        // as this returns.
        ApplicationController.activityStack.clear();
    }

    public void displayToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void displayLongToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows only a card number's last four digits, e.g. "4242424242424242" gives
     * "xxxx xxxx xxxx 4242".
     */
    public String getFormattedCardNo(String cardNumber) {
        // A null number, or one shorter than four characters, is returned unchanged; for example,
        // "123" stays "123".
        if (cardNumber != null && cardNumber.length() >= 4) {
            cardNumber = "xxxx xxxx xxxx " + cardNumber.substring(cardNumber.length() - 4);
        }
        return cardNumber;
    }
}
