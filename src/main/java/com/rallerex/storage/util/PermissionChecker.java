package com.rallerex.storage.util;

import android.support.v4.app.NotificationManagerCompat;

import com.rallerex.storage.RalleRexApplication;

/**
 * Permission checks that PermissionUtil does not make.
 */
public class PermissionChecker {

    /** The user lets the app post notifications (the music service keeps one while it plays). */
    public static boolean isNotificationPermissionGranted() {
        return NotificationManagerCompat.from(RalleRexApplication.appContext).areNotificationsEnabled();
    }
}
