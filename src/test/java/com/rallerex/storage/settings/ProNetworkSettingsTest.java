package com.rallerex.storage.settings;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.settings.SettingsSupport.open;
import static com.rallerex.storage.settings.SettingsSupport.startWithBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeProModeEstablishActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbProAPOpenWiFiConfigActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbProMoreNetConfigActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbProNetConfigActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbProWiFiConfigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group 4, Pro screens: the box's interfaces and ports from the box, and a static address set on the wired one. */
@RunWith(RobolectricTestRunner.class)
public class ProNetworkSettingsTest {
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

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aStaticWiredAddressIsWhatTheProScreensShowNext() throws Exception {
        MeBkbProNetConfigActivity screen = open(MeBkbProNetConfigActivity.class, null);
        waitUntil("the status", () -> text(screen, R.id.tv_wired_net_status).length() > 0);
        assertEquals(screen.getString(R.string.network_wired_connected), text(screen, R.id.tv_wired_net_status));
        ((ViewGroup) screen.findViewById(R.id.sc)).getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.et_ip)).setText("10.0.0.30");
        ((EditText) screen.findViewById(R.id.et_net_mask)).setText("255.255.0.0");
        ((EditText) screen.findViewById(R.id.et_gateway)).setText("10.0.0.1");
        ((EditText) screen.findViewById(R.id.et_dns)).setText("10.0.0.1");
        save(screen);
        assertEquals("10.0.0.30", text(screen, R.id.et_ip));
        assertEquals("255.255.0.0", text(screen, R.id.et_net_mask));

        MeBkbProMoreNetConfigActivity ports = open(MeBkbProMoreNetConfigActivity.class, null);
        ListView list = ports.findViewById(R.id.slv_select_net);
        waitUntil("the ports", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        assertEquals("10.0.0.30", text(ports, R.id.et_ip));
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_port_wifi).performClick();
        waitForStart(MeBkbProWiFiConfigActivity.class);

        MeBkbProAPOpenWiFiConfigActivity ap = open(MeBkbProAPOpenWiFiConfigActivity.class, null);
        ((EditText) ap.findViewById(R.id.tv_wifi_name)).setText("HomeWiFi");
        ((EditText) ap.findViewById(R.id.et_wifi_pwd)).setText("12345678");
        ap.findViewById(R.id.btn_next).performClick();
        Intent next = waitForStart(BridgeProModeEstablishActivity.class);
        assertEquals("12345678", next.getStringExtra("PASSWORD"));
    }

    @Test
    public void aStaticWiredPortGoesBackToDhcp() throws Exception {
        MeBkbProNetConfigActivity screen = open(MeBkbProNetConfigActivity.class, null);
        waitUntil("the status", () -> text(screen, R.id.tv_wired_net_status).length() > 0);
        ViewGroup segments = screen.findViewById(R.id.sc);
        segments.getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.et_ip)).setText("172.16.5.9");
        ((EditText) screen.findViewById(R.id.et_net_mask)).setText("255.255.252.0");
        ((EditText) screen.findViewById(R.id.et_gateway)).setText("172.16.4.1");
        ((EditText) screen.findViewById(R.id.et_dns)).setText("172.16.4.1");
        save(screen);

        // DHCP again: the fields show what the port's lease gives
        segments.getChildAt(1).performClick();
        assertEquals("10.0.0.20", text(screen, R.id.et_ip));
        assertEquals("255.255.255.0", text(screen, R.id.et_net_mask));
        // kept: the settings the box now has in use are DHCP, and nothing is left to save
        save(screen);
    }

    /** Saves the form, and waits for the settings read back from the box to leave nothing to save. */
    private static void save(MeBkbProNetConfigActivity screen) throws InterruptedException {
        View save = screen.findViewById(R.id.tv_save);
        assertTrue(save.isEnabled());
        save.performClick();
        waitUntil("the settings saved", () -> !save.isEnabled());
    }
}
