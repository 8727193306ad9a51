package com.lanritro.ui;

import android.app.Activity;

/**
 * Tells swipes on a screen's rows apart from taps.
 */
public class SwipeDetector {

    private Activity activity;

    public SwipeDetector(Activity activity) {
        this.activity = activity;
    }
}
