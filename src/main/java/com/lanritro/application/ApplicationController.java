package com.lanritro.application;

import android.app.Activity;
import android.app.Application;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The application: the live trip's flags, the passenger's position and the open screens.
 */
public class ApplicationController extends Application {

    public static boolean IS_JOB_ACCEPTED;
    public static boolean IS_JOB_WAITING;
    public static boolean IS_JOB_STARTED;
    public static boolean IS_WAITING_ALERT_SHOWED;
    public static boolean IS_RIDE_LATER_BOOKING;
    public static boolean IS_SHARE_RIDE_TOUR_IN_PROGRESS;
    public static boolean IS_NEW_JOB_NOTIFICATION_TRIGGERED;
    /** True while no screen of the app is in front. */
    public static boolean IS_PAUSED = true;
    public static String CURRENT_TOUR_ID = "";
    /** The passenger's last known position, null until one is known. */
    public static Double PASSENGER_CURRENT_LAT;
    public static Double PASSENGER_CURRENT_LNG;
    /** The app's open screens, oldest first. */
    public static ArrayList<Activity> activityStack = new ArrayList<>();

    /**
     * Formats whole numbers with grouping, e.g. 1234 gives "1,234".
     */
    public static NumberFormat getNumberFormatter() {
        return NumberFormat.getInstance(Locale.US);
    }
}
