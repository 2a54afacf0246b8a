package com.rallerex.storage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import android.support.v4.content.LocalBroadcastManager;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.filelist.model.GlobalUpdater;
import com.rallerex.storage.fragment.filelist.sort.FileSorter;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.LoginManager;
import com.rallerex.storage.util.SsdpBoxManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
     * The app's database is one per process, so under Robolectric it outlives a test: it is emptied
     * as on a new install.
     */
    public static StandIn start(File folder, String disk) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2c0ffee01");
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi.getDhcpInfo() == null) {
            shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        }
        StorageDatabase.getInstance().clearTables();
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
                .putString("map_host", standIn.loginUrl())
                .commit();
        try {
            Field loginHost = ApiUrls.class.getDeclaredField("baseUrl");
            loginHost.setAccessible(true);
            loginHost.set(null, standIn.loginUrl());
            // and the local broadcasts: one for this test's app, not an earlier test's
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // and the file updater: a new process's, not one whose thread waits since an earlier
            // test ended (Robolectric drops a preferences write in flight then, and its commit waits on)
            Constructor<GlobalUpdater> newUpdater = GlobalUpdater.class.getDeclaredConstructor();
            newUpdater.setAccessible(true);
            GlobalUpdater updater = newUpdater.newInstance();
            for (Field field : GlobalUpdater.class.getDeclaredFields()) {
                field.setAccessible(true);
                field.set(GlobalUpdater.getInstance(), field.get(updater));
            }
            // and the file list's sort order, which a new process starts by date
            Field sorter = FileSorter.class.getDeclaredField("instance");
            sorter.setAccessible(true);
            sorter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SsdpBoxManager.getInstance().setBaseUrl(AppPrefs.getUrl(context));
        DeviceSocketClient.getInstance().setHostAddress("127.0.0.1");
    }

    /** The phone is on Wi-Fi {@code ssid}, whose DHCP server (the box's own hotspot) is 127.0.0.1. */
    public static void joinWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Runs the main looper until {@code done}, while the app's network threads work. */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The box login as the app makes it (LoginManager.login), waited for: "ok" or the error it reports. */
    public static String boxLogin() throws InterruptedException {
        String[] result = new String[1];
        LoginManager.getLoginManager().login(new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onError(String errorMsg) {
                result[0] = errorMsg;
            }
        });
        waitUntil("the box login", () -> result[0] != null);
        return result[0];
    }

    /** Waits until the app starts {@code screen}, passing over other screens it starts on the way. */
    public static Intent waitForStart(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
