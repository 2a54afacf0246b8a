package com.rallerex.storage.binding;

import static com.rallerex.storage.binding.BindingSupport.PHONE;
import static com.rallerex.storage.binding.BindingSupport.startLoggedIn;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertEquals;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceIdProvider;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.SsdpBoxManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A bound phone finds its box again in the background and polls the box's phone list. */
@RunWith(RobolectricTestRunner.class)
public class BoxConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @After
    public void stopStandIn() {
        DeviceManager.getInstance().stopRefreshing();
        standIn.stop();
    }

    @Test
    public void reconnectsByDiscoveryAndListsThePhones() throws Exception {
        standIn = startLoggedIn(tmp.newFolder(), "ready");
        FindAndBindTest.findAndBind(PHONE);
        waitForStart(MainActivity.class);

        // as after a restart: the box address is unknown until connect() finds it again
        SsdpBoxManager.getInstance().setBaseUrl("http://unknown");
        assertEquals("ok", StandInSetup.boxLogin());
        assertEquals(standIn.boxUrl(), SsdpBoxManager.getInstance().getBaseUrl());

        List<DeviceInfo> phones = new ArrayList<>();
        DeviceManager.getInstance().addListener(devices -> {
            phones.clear();
            phones.addAll(devices);
        });
        DeviceManager.getInstance().refreshNow();
        waitUntil("phone list", () -> !phones.isEmpty());
        // this phone, once (beside it the box lists the iPhone on its cable)
        assertEquals(1, phones.stream().filter(d -> d.getUuid().equals(DeviceIdProvider.getDeviceId(BindingSupport.app()))).count());
    }

    @Test
    public void aSavedAddressThatAnswersWithAnErrorGivesWayToDiscovery() throws Exception {
        standIn = startLoggedIn(tmp.newFolder(), "ready");
        FindAndBindTest.findAndBind(PHONE);
        waitForStart(MainActivity.class);

        // on the Wi-Fi of the last connect (the emulated one has no address), the saved address
        // now belongs to another server, which answers the box's requests with 404
        AppPrefs.setWifiInfo(BindingSupport.app(), "0.0.0.0");
        AppPrefs.setUrl(BindingSupport.app(), standIn.loginUrl());
        assertEquals("ok", StandInSetup.boxLogin());
        assertEquals(standIn.boxUrl(), SsdpBoxManager.getInstance().getBaseUrl());
    }
}
