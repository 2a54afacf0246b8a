package com.rallerex.storage.login;

import static com.rallerex.storage.login.LoginSupport.PHONE;
import static com.rallerex.storage.login.LoginSupport.app;
import static com.rallerex.storage.login.LoginSupport.bindBox;
import static com.rallerex.storage.login.LoginSupport.logIn;
import static com.rallerex.storage.login.LoginSupport.open;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.activity.me.MeSetting.FactoryResetProcessActivity;
import com.rallerex.storage.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The box login that runs without a screen, and the wait for the box after a factory reset. */
@RunWith(RobolectricTestRunner.class)
public class BoxLoginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startBound() throws Exception {
        standIn = StandInSetup.start(tmp.newFolder());
        logIn();
        bindBox(PHONE);
        AppPrefs.setBoxToken(app(), "unknown");
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void boxLoginSavesTheBoxTokenAndDeviceId() throws Exception {
        assertEquals("ok", StandInSetup.boxLogin());
        assertNotEquals("unknown", AppPrefs.getBoxToken(app()));
    }

    @Test
    public void factoryResetWaitsForTheBoxThenClearsDataAndRunsBoxLogin() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppPrefs.setFactoryReset(app(), true);
        String serial = AppPrefs.getSerial(app());
        // the box is away while it resets
        AppPrefs.setSerial(app(), "RX-away");
        FactoryResetProcessActivity screen = open(FactoryResetProcessActivity.class, null);
        Thread.sleep(500);
        assertFalse(screen.isFinishing());
        AppPrefs.setSerial(app(), serial);
        // the box is back: local data is cleared and the box login runs, which closes the screen
        waitUntil("the screen to close", screen::isFinishing);
        assertFalse(AppPrefs.isFactoryReset(app()));
        assertEquals("unknown", AppPrefs.getSessionId(app()));
    }
}
