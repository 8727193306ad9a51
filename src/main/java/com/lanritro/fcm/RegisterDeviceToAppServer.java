/*
 * Builds a JSON body from the stored or newly made device token, the platform type and the app
 * version, and reads the session key. It then POSTs to the devices endpoint on a new background
 * thread. The reply is only logged: callers get no result, and a failure is neither retried nor
 * reported.
 */
package com.lanritro.fcm;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;

/**
 * Registers the device's push token with the server for the signed-in user.
 */
public class RegisterDeviceToAppServer {

    private Context context;

    public RegisterDeviceToAppServer(Context context) {
        this.context = context;
    }

    public void startRegisteringDevice() {
        final JsonObject device = new JsonObject();
        device.addProperty("deviceToken", GcmUtils.getInstance(context).getRegIdFromPref());
        device.addProperty("deviceType", AppConstants.ANDROID);
        device.addProperty("appVersion", AppConstants.PASSENGER_APP_VERSION);
        // Read on the calling thread so that the worker only captures final values.
        final String sessionKey = new AppPreferenceManager(context).getSessionKey();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiCallAsyncTask.callApi(new AbstractApiModel(AbstractApiModel.API_BASE_URL + "devices",
                        AbstractApiModel.POST, device.toString()), sessionKey);
                Logger.debug("Device registration: " + result);
            }
        }).start();
    }
}
