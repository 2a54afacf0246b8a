package com.rallerex.storage.binding;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.util.ProtocolCodec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the binding tests share: a logged-in account, the phone's Wi-Fi, and waiting for the app's threads. */
final class BindingSupport {
    static final String PHONE = "13000000001";

    private BindingSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone on the home Wi-Fi, the stand-in started and the app pointed at it, account logged in. */
    static StandIn startLoggedIn(File folder, String disk) throws Exception {
        joinWifi("HomeWiFi");
        StandIn standIn = StandInSetup.start(folder, disk);
        logIn(PHONE);
        return standIn;
    }

    /** Logs in at the stand-in login server the way LoginBaseActivity does, keeping session and account. */
    static void logIn(String phone) throws Exception {
        Request request = new Request.Builder().url(ApiUrls.getLoginUrl())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"),
                        ProtocolCodec.login(phone, "PASSWORD_PLACEHOLDER", "unknown"))).build();
        try (Response response = HttpUtil.getClient().newCall(request).execute()) {
            AppPrefs.setSessionId(app(), response.header("session-id"));
            ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
            ObjectFileStore.writeToFile(ProtocolCodec.parseLoginResponse(result.getBufferData()), "LOGINRESPBEAN");
        }
        AppPrefs.setAccountNumber(app(), phone);
    }

    /** The phone is on Wi-Fi {@code ssid}, whose DHCP server (the box's own hotspot) is 127.0.0.1. */
    static void joinWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Runs the main looper until {@code done}, while the app's network threads work. */
    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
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

    /** Waits until the app starts {@code screen}, passing over other screens it starts on the way. */
    static Intent waitForStart(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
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
