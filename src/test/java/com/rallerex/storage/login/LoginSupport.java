package com.rallerex.storage.login;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.StandInSetup.joinWifi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.showMainActivity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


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
        joinWifi("HomeWiFi");
        open(FSBoxFindAndBindActivity.class, new Intent(app(), FSBoxFindAndBindActivity.class).putExtra("account", account));
        waitForStart(MainActivity.class);
    }
}
