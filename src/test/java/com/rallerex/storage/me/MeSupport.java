package com.rallerex.storage.me;

import static com.rallerex.storage.StandInSetup.joinWifi;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.TransferManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

/** What the Me and main-screen tests share: the app logged in and its box bound, as a user gets there. */
public final class MeSupport {
    public static final String PHONE = "13000000001";
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private MeSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> screenController = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(screenController);
        return screenController.get();
    }

    /**
     * Ends a test as a user leaves the app: the screens it opened close (their listeners and loops
     * end with them), the device polling and the transfers stop, then the stand-in. The app's singletons outlive a
     * test under Robolectric, so what a test leaves running would reach the next one.
     */
    public static void stop(StandIn standIn) {
        DeviceManager.getInstance().stopRefreshing();
        TransferManager.getInstance().releaseResources();
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPENED.get(i);
            for (Runnable step : new Runnable[]{c::pause, c::stop, c::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    // already past that step
                }
            }
        }
        OPENED.clear();
        if (standIn != null) {
            standIn.stop();
        }
    }

    /** Taps a row and opens the screen it starts, with the intent it started it with. */
    public static <T extends Activity> T tapAndOpen(Activity from, int row, Class<T> screen) throws InterruptedException {
        from.findViewById(row).performClick();
        return open(screen, waitForStart(screen));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main screen startBound opened. */
    public static MainActivity main;

    /**
     * The phone on the home Wi-Fi logs in with the first account and binds the stand-in's box; the
     * main screen that binding opens logs in to the box.
     */
    public static StandIn startBound(File folder) throws InterruptedException, IOException {
        // the system events too, which clearTables (StandInSetup.start) leaves
        StorageDatabase.getInstance().getReadDatabase().delete("t_system_event", null, null);
        StandIn standIn = StandInSetup.start(folder);
        LoginBaseActivity login = open(LoginBaseActivity.class);
        login.findViewById(R.id.tv1).performClick();
        login.findViewById(R.id.login).performClick();
        waitForStart(FSBoxBindActivity.class);
        joinWifi("HomeWiFi");
        open(FSBoxFindAndBindActivity.class, new Intent(app(), FSBoxFindAndBindActivity.class).putExtra("account", PHONE));
        main = open(MainActivity.class, waitForStart(MainActivity.class));
        waitUntil("the box login", () -> !AppPrefs.getBoxToken(app()).equals("unknown"));
        return standIn;
    }

    /** Waits for a message dialog (either kind of AlertDialog, not a loading spinner) and returns it. */
    public static Dialog waitForDialog() throws InterruptedException {
        waitUntil("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(android.R.id.button1) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The first text field in a view tree, such as a dialog's. */
    public static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the app's network calls are done and what they handed to the screen has run. */
    public static void settle() throws InterruptedException {
        Dispatcher calls = HttpUtil.getClient().dispatcher();
        waitUntil("the app's network calls", () -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms a dialog with its positive button. */
    public static void confirm(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
