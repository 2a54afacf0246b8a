package com.rallerex.storage.binding;

import static com.rallerex.storage.binding.BindingSupport.app;
import static com.rallerex.storage.binding.BindingSupport.startLoggedIn;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.BridgeNotFoundBoxActivity;
import com.rallerex.storage.activity.login.CheckNewHddActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Format and initialise a new disk over the box socket, then bind. */
@RunWith(RobolectricTestRunner.class)
public class CheckNewHddTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void blankBox() throws Exception {
        standIn = startLoggedIn(tmp.newFolder(), "blank");
        AppPrefs.setSerial(app(), standIn.serial());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Taps the layout's "initialise" button (android:onClick="startInitNewHdd") and confirms. */
    private static void formatNewDisk() {
        CheckNewHddActivity screen = Robolectric.buildActivity(CheckNewHddActivity.class,
                new Intent(app(), CheckNewHddActivity.class).putExtra("FLAG_IS_ALL_INIT", true)).setup().get();
        ((ViewGroup) screen.findViewById(R.id.ll)).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void formatsInitialisesReconnectsBindsAndOpensMain() throws Exception {
        formatNewDisk();
        waitForStart(MainActivity.class);
    }

    @Test
    public void givesUpWhenTheBoxCannotBeReachedAfterInit() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        formatNewDisk();
        waitForStart(BridgeNotFoundBoxActivity.class);
    }
}
