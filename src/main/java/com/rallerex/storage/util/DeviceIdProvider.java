/*
 * Resolves a device identifier once per process and caches it in a static field. getDeviceId
 * records the context it is given, then returns the cached id if there is one, else the id
 * FileUtil has saved, else a new one from generateDeviceId, which builds DeviceId on the best
 * Activity or application context it can find. getBluetoothName reads the system Bluetooth name
 * setting and falls back to the device model.
 */
package com.rallerex.storage.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.rallerex.storage.RalleRexApplication;

import java.lang.ref.WeakReference;

public class DeviceIdProvider {
    private static String cachedDeviceId;
    private static WeakReference<Context> contextRef;

    public static String generateDeviceId() {
        Context activity;
        // Prefers the context last given to getDeviceId when it is an Activity, and otherwise uses
        // the application's current activity. contextRef is set only by getDeviceId, so that
        // method must have run before this one is called directly.
        if (contextRef.get() == null ||
                !(contextRef.get() instanceof Activity))
            activity = RalleRexApplication.currentActivity;
        else activity = contextRef.get();
        // Between screens there is no current activity; the prefs and settings DeviceId reads
        // are the application's as well.
        if (activity == null) activity = RalleRexApplication.appContext;
        return new DeviceId(activity).getDeviceId().toString();
    }

    public static String getDeviceId(Context context) {
        if (context == null)
            context = RalleRexApplication.currentActivity;
        contextRef = new WeakReference<>(context);
        if (!TextUtils.isEmpty(cachedDeviceId))
            return cachedDeviceId;
        String deviceId = FileUtil.getSavedDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId();
        }
        // A null or empty saved id is replaced by a generated one. The result is cached whatever
        // its source, so later calls ignore the context they pass.
        return (cachedDeviceId = deviceId);
    }

    public static String getBluetoothName() {
        String name = Settings.Secure.getString(RalleRexApplication.appContext.getContentResolver(), "bluetooth_name");
        if (TextUtils.isEmpty(name)) {
            return Build.MODEL;
        }
        return name;
    }
}
