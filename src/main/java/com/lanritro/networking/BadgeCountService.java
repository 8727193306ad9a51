/*
 * Runs one count request on a plain thread, since Service callbacks run on the main thread and
 * callApi blocks, then broadcasts the count and stops itself.
 */
package com.lanritro.networking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;

/**
 * Fetches the number of unread notifications and broadcasts it for the side menu.
 */
public class BadgeCountService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Read on the main thread before the worker starts, so the request uses the session stored
        // at start time.
        final String sessionKey = new AppPreferenceManager(this).getSessionKey();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiCallAsyncTask.callApi(new AbstractApiModel(AbstractApiModel.API_BASE_URL
                        + "notifications/count", AbstractApiModel.GET, null), sessionKey);
                try {
                    JsonObject reply = JsonParser.parseString(result).getAsJsonObject();
                    Intent badgeIntent = new Intent(AppConstants.BADGE_COUNT_BROADCAST);
                    badgeIntent.putExtra(AppConstants.BADGE_COUNT, reply.get("count").getAsInt());
                    sendBroadcast(badgeIntent);
                } catch (RuntimeException e) {
                    // A null reply, text that is not a JSON object, or a missing or non-numeric
                    // count each throws a runtime exception that lands here, so no broadcast is
                    // sent.
                    Logger.error("No notification count: " + result);
                }
                // Stopping by startId leaves the service running if a newer start request arrived
                // in the meantime.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
