package com.rallerex.storage.settings;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.settings.SettingsSupport.app;
import static com.rallerex.storage.settings.SettingsSupport.open;
import static com.rallerex.storage.settings.SettingsSupport.startWithBox;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.MeDevicesSelectActivity;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.util.DeviceIdProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group 6: a device's files on the box, opened for one of the box's devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startBox() throws Exception {
        standIn = startWithBox(tmp.newFolder());
    }

    @After
    public void stopBox() {
        standIn.stop();
    }

    private static Intent forDevice(String uuid) {
        DeviceInfo device = new DeviceInfo(uuid, uuid, "phone", 3, 0, 0, 0, 1, "phone", null, 0, 0, "");
        return MeDevicesSelectActivity.createIntent(app(), device);
    }

    @Test
    public void theBoxListsThePhonesFolderAndAnUnknownDeviceClosesTheScreen() throws Exception {
        MeDevicesSelectActivity screen = open(MeDevicesSelectActivity.class, forDevice(DeviceIdProvider.getDeviceId(app())));
        waitUntil("the list", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());

        MeDevicesSelectActivity unknown = open(MeDevicesSelectActivity.class, forDevice("no-such-device"));
        waitUntil("the screen to close", unknown::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("19"));
    }
}
