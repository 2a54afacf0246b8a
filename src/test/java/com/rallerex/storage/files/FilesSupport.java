package com.rallerex.storage.files;

import static com.rallerex.storage.StandInSetup.joinWifi;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.database.StorageDatabase;
import com.rallerex.storage.fragment.file.FileListFragment;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.TransferManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** What the file tests share: a box bound to the first test account, and the file tab. */
final class FilesSupport {
    private static ActivityController<MainActivity> mainScreen;

    private FilesSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in on the folder, logs in on the password screen and binds the box. */
    static StandIn startBound(File boxFolder) throws Exception {
        StandIn standIn = StandInSetup.start(boxFolder);
        LoginBaseActivity login = Robolectric.buildActivity(LoginBaseActivity.class).setup().get();
        login.findViewById(R.id.tv1).performClick();
        login.findViewById(R.id.login).performClick();
        waitForStart(FSBoxBindActivity.class);
        joinWifi("HomeWiFi");
        Robolectric.buildActivity(FSBoxFindAndBindActivity.class, new Intent(app(), FSBoxFindAndBindActivity.class)
                .putExtra("account", "13000000001")).setup();
        waitForStart(MainActivity.class);
        return standIn;
    }

    /** The main screen after its start-up (box login and the first file update). */
    static MainActivity openMain() throws InterruptedException {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the first file update", () -> StorageDatabase.getInstance().getMaxFileVersion() > 0);
        return mainScreen.get();
    }

    /** The main screen after its start-up, on the file tab. */
    static MainActivity openFileTab() throws InterruptedException {
        MainActivity main = openMain();
        main.findViewById(R.id.rb_file).performClick();
        waitUntil("the file list", () -> listFragment(main) != null && listView(main).getAdapter() != null);
        return main;
    }

    /**
     * Ends what a test started that would outlive it in this JVM: the main screen (its feed page
     * answers every later file update), the transfers and the phone-list polling; then the stand-in.
     */
    static void stop(StandIn standIn) {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
            mainScreen = null;
        }
        TransferManager.getInstance().releaseResources();
        DeviceManager.getInstance().stopRefreshing();
        standIn.stop();
    }

    /** The folder page on top. */
    static FileListFragment listFragment(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.lv_container);
        return f instanceof FileListFragment && f.getView() != null ? (FileListFragment) f : null;
    }

    static ListView listView(MainActivity main) {
        return listFragment(main).getView().findViewById(R.id.lv);
    }

    /** The names the page on top shows, in order. */
    static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        ListView list = listView(main);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileBean) {
                names.add(((FileBean) item).getFileName());
            }
        }
        return names;
    }

    /** The row view showing this name on the page on top (laid out on screen). */
    static View row(MainActivity main, String name) {
        ListView list = listView(main);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " on screen");
    }

    /** The first view of this class in a view tree, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The selection mode's bottom bar. */
    static View bottomBar(MainActivity main) {
        Fragment bar = main.getSupportFragmentManager().findFragmentByTag("FileTabBar");
        return bar == null ? null : bar.getView();
    }

    /** The file of this name on the page on top. */
    static FileBean bean(MainActivity main, String name) {
        ListView list = listView(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileBean && ((FileBean) item).getFileName().equals(name)) {
                return (FileBean) item;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row showing this name on the page on top. */
    static void tapRow(MainActivity main, String name) {
        ListView list = listView(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileBean && ((FileBean) item).getFileName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
