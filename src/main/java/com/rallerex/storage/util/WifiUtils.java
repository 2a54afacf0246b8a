package com.rallerex.storage.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi, as BridgeModeSwitchApActivity reads it for its own screen.
 */
public class WifiUtils {

    /** The current network's name without the quotes Android adds; "" when there is none. */
    public static String getCurrentSsid(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }
}
