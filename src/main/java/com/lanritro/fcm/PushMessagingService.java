package com.lanritro.fcm;

import com.lanritro.R;

/**
 * The app's notifications. No push service runs here; the socket's notifications use its icon.
 */
public class PushMessagingService {

    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }
}
