package com.rallerex.storage.settings;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.settings.SettingsSupport.open;
import static com.rallerex.storage.settings.SettingsSupport.startWithBox;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbMoreNetConfigActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbProWifiPwdActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbWiFiConfigActivityV2;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbWifiPwdActivity;
import com.rallerex.storage.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Group 5: the hotspot's password and switch, and the Wi-Fi set-up a Wi-Fi port opens. */
@RunWith(RobolectricTestRunner.class)
public class HotspotAndWifiTest {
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

    private static MeBkbMoreNetConfigActivity openPorts() throws InterruptedException {
        MeBkbMoreNetConfigActivity screen = open(MeBkbMoreNetConfigActivity.class, null);
        ListView ports = screen.findViewById(R.id.slv_select_net);
        waitUntil("the ports", () -> ports.getAdapter().getCount() == 2);
        return screen;
    }

    @Test
    public void aNewHotspotPasswordGoesToTheBoxAndTheHotspotGoesOn() throws Exception {
        MeBkbMoreNetConfigActivity ports = openPorts();
        ports.findViewById(R.id.rl_hot_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(ports).getNextStartedActivityForResult();
        MeBkbProWifiPwdActivity password = open(MeBkbProWifiPwdActivity.class, asked.intent);
        ((EditText) password.findViewById(R.id.ed_wifi_pwd)).setText("sunny-day-42");
        password.findViewById(R.id.tv_save).performClick();
        ShadowActivity result = shadowOf(password);
        shadowOf(ports).receiveResult(asked.intent, result.getResultCode(), result.getResultIntent());
        // the box has the password before the screen opens again
        MeSupport.settle();
        MeBkbMoreNetConfigActivity again = openPorts();
        waitUntil("the new password", () -> ((TextView) again.findViewById(R.id.tv_wifi_hot_password)).getText().toString().equals("sunny-day-42"));

        MeBkbWifiPwdActivity hotspot = open(MeBkbWifiPwdActivity.class, null);
        ((EditText) hotspot.findViewById(R.id.ed_wifi_pwd)).setText("rainy-day-77");
        hotspot.findViewById(R.id.tv_save).performClick();
        waitUntil("the screen to close", hotspot::isFinishing);
        MeBkbMoreNetConfigActivity last = openPorts();
        waitUntil("the hotspot on", () -> ((SwitchCompat) last.findViewById(R.id.sw_wifi_hot)).isChecked());
        assertEquals("rainy-day-77", ((TextView) last.findViewById(R.id.tv_wifi_hot_password)).getText().toString());
    }

    @Test
    public void theWifiPortOpensTheWifiListOfTheBox() throws Exception {
        MeBkbMoreNetConfigActivity ports = openPorts();
        ListView list = ports.findViewById(R.id.slv_select_net);
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_port_wifi).performClick();
        Intent wifi = waitForStart(MeBkbWiFiConfigActivityV2.class);
        assertEquals("wifi", wifi.getStringExtra("device_type"));

        MeBkbWiFiConfigActivityV2 screen = open(MeBkbWiFiConfigActivityV2.class,
                new Intent(wifi).putExtra("device_ssid", "HomeWiFi"));
        assertEquals("HomeWiFi", ((TextView) screen.findViewById(R.id.tv_ssid)).getText().toString());
        RecyclerView networks = screen.findViewById(R.id.rv_wifi);
        // the network the box is on is left out of the list
        waitUntil("the box's Wi-Fi list", () -> networks.getAdapter() != null && networks.getAdapter().getItemCount() == 1);
    }
}
