/*
 * Reports connectivity through one lazily created shared instance, which reads the system
 * ConnectivityManager on each call.
 */
package com.lanritro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkUtils {

    private static NetworkUtils networkUtils;

    public static NetworkUtils getInstance() {
        if (networkUtils == null) {
            networkUtils = new NetworkUtils();
        }
        return networkUtils;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which reads as offline; a network that exists but is not
        // yet connected also reads false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
