package com.lanritro.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.lanritro.utils.AppPreferenceManager;

import java.util.UUID;

/**
 * The device's push token. No push service runs here, so the token is made once on the device
 * and kept; the server and the socket know the device by it.
 */
public class GcmUtils {

    private static GcmUtils gcmUtils;
    private AppPreferenceManager appPreferenceManager;

    private GcmUtils(Context context) {
        appPreferenceManager = new AppPreferenceManager(context);
    }

    public static GcmUtils getInstance(Context context) {
        if (gcmUtils == null) {
            gcmUtils = new GcmUtils(context);
        }
        return gcmUtils;
    }

    public String getRegIdFromPref() {
        String regId = appPreferenceManager.getDeviceToken();
        if (TextUtils.isEmpty(regId)) {
            regId = UUID.randomUUID().toString();
            appPreferenceManager.setDeviceToken(regId);
        }
        return regId;
    }
}
