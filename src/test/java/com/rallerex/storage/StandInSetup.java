package com.rallerex.storage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.SsdpBoxManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Starts the stand-in login server and box (stubs/com/rallerex/standin) on loopback and points the
 * app's settings at it, as a user does with the rallerex_dev preferences.
 */
public final class StandInSetup {

    private StandInSetup() {
    }

    public static StandIn start(File folder) throws IOException {
        return start(folder, "ready");
    }

    /**
     * disk: "ready", "formatted", "blank" or "none". The emulated phone first gets what a real one
     * always has and Robolectric leaves empty: an Android id and DHCP info (kept if a test set it).
     */
    public static StandIn start(File folder, String disk) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2c0ffee01");
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi.getDhcpInfo() == null) {
            shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        }
        StandIn standIn = StandIn.start(folder, disk);
        pointAppAt(standIn);
        return standIn;
    }

    /**
     * Writes the settings, then gives the app what a new process would read from them: Robolectric
     * keeps ApiUrls' login host, the box URL and the socket address from the previous test.
     */
    public static void pointAppAt(StandIn standIn) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("rallerex_dev", Context.MODE_PRIVATE).edit()
                .putString("login_host", standIn.loginUrl())
                .putString("discovery_target", "127.0.0.1:" + standIn.discoveryPort())
                .putString("box_http_port", String.valueOf(standIn.boxHttpPort()))
                .putString("box_socket_port", String.valueOf(standIn.socketPort()))
                .commit();
        try {
            Field loginHost = ApiUrls.class.getDeclaredField("baseUrl");
            loginHost.setAccessible(true);
            loginHost.set(null, standIn.loginUrl());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SsdpBoxManager.getInstance().setBaseUrl(AppPrefs.getUrl(context));
        DeviceSocketClient.getInstance().setHostAddress("127.0.0.1");
    }
}
