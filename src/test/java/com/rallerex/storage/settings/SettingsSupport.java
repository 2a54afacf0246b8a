package com.rallerex.storage.settings;

import static com.rallerex.storage.StandInSetup.joinWifi;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.showMainActivity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.Predicate;

/** What the settings tests share: a phone logged in to its bound box, screens opened by name, the picker. */
final class SettingsSupport {
    static final String PHONE = "13000000001";

    private SettingsSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in started, the account logged in on the login screen, the box bound, and the box login done. */
    static StandIn startWithBox(File folder) throws Exception {
        joinWifi("HomeWiFi");
        StandIn standIn = StandInSetup.start(folder);
        LoginBaseActivity login = open(LoginBaseActivity.class, null);
        login.findViewById(R.id.tv1).performClick();
        login.findViewById(R.id.login).performClick();
        waitForStart(FSBoxBindActivity.class);
        open(FSBoxFindAndBindActivity.class, new Intent(app(), FSBoxFindAndBindActivity.class).putExtra("account", PHONE));
        waitForStart(MainActivity.class);
        assertEquals("ok", StandInSetup.boxLogin());
        return standIn;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
    }

    /** Picks a time in the bottom picker the screen shows, and confirms it. */
    static void pickTime(int hour, int minute) throws InterruptedException {
        waitUntil("the time picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), v -> v instanceof TimePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        find(dialog.getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().toString().equals("确定")).performClick();
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V find(View root, Predicate<View> which) {
        if (which.test(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), which);
                if (found != null) {
                    return (V) found;
                }
            }
        }
        return null;
    }
}
