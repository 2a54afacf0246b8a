package com.rallerex.storage.login;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.showMainActivity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;

/** What the login tests share: screens, typing, waiting for the app's network threads. */
final class LoginSupport {
    static final String PHONE = "13000000001";
    static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    private LoginSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in on a phone with an Android id, whose Wi-Fi service reports empty DHCP data when off Wi-Fi. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until {@code done}, while the app's network threads work. */
    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the app starts {@code screen}, passing over other screens it starts on the way. */
    static Intent waitForStart(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a message dialog that the app shows (not its loading spinner) and returns the message. */
    static String waitForDialogMessage() throws InterruptedException {
        waitUntil("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Logs in on the password screen, as a user does with the first test account. */
    static void logIn() throws InterruptedException {
        LoginBaseActivity login = open(LoginBaseActivity.class, null);
        login.findViewById(com.rallerex.storage.R.id.tv1).performClick();
        login.findViewById(com.rallerex.storage.R.id.login).performClick();
        waitForStart(FSBoxBindActivity.class);
    }

    /** Binds the stand-in's box to the logged-in account through the app's find-and-bind screen. */
    static void bindBox(String account) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(wifi).setConnectionInfo(info);
        open(FSBoxFindAndBindActivity.class, new Intent(app(), FSBoxFindAndBindActivity.class).putExtra("account", account));
        waitForStart(MainActivity.class);
    }
}
