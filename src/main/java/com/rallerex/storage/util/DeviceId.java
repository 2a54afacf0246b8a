/*
 * Produces one UUID per install, keeping it in a static field and in a private preferences file so
 * that later constructions reuse it. The first construction tries the saved value first. If there
 * is none, it derives a name-based UUID from ANDROID_ID, then from the telephony device ID, and
 * otherwise makes a random UUID, and it writes the result back. Double-checked locking on the
 * class keeps concurrent first constructions from computing the ID twice.
 */
package com.rallerex.storage.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 生成并缓存设备的永久ID
 */
public class DeviceId {
    protected static UUID deviceId = null;

    public DeviceId(Context activity) {

        if (DeviceId.deviceId == null) {
            synchronized (DeviceId.class) {
                if (DeviceId.deviceId == null) {

                    // The saved value lets the ID survive process restarts, as long as the app's
                    // data is kept.
                    SharedPreferences prefs = activity.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                    String id = prefs.getString("device_id", null);
                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        DeviceId.deviceId = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // Use the Android ID unless it's broken, in which case fallback on deviceId,
                        // unless it's not available, then fallback on a random number which we store
                        // to a prefs file
                        try {
                            UUID deviceId;
                            // One specific ANDROID_ID value is sent to the fallback path.
                            // nameUUIDFromBytes gives the same UUID for the same input on every
                            // run.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                // The permission is requested only when the context is an
                                // Activity. The request is asynchronous, so the check just below
                                // usually still sees it denied on this pass. The code then falls
                                // through to a random UUID, which is saved and reused from then
                                // on.
                                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && activity instanceof Activity) {
                                    ActivityCompat.requestPermissions((Activity) activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                                }
                                final String deviceIdStr = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                        ? ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() : null;
                                deviceId = deviceIdStr != null ? UUID.nameUUIDFromBytes(deviceIdStr.getBytes("utf8")) : UUID.randomUUID();
                            }
                            DeviceId.deviceId = deviceId;
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is always supported on the platform, so this branch is not
                            // expected to run.
                            throw new RuntimeException(e);
                        }
                        // Write the value out to the prefs file
                        prefs.edit().putString("device_id", DeviceId.deviceId.toString()).commit();
                    }
                }
            }
        }
    }

    /**
     * Returns null until some DeviceId has been constructed in this process.
     */
    public UUID getDeviceId() {
        return DeviceId.deviceId;
    }
}
