package com.rallerex.storage.settings;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.settings.SettingsSupport.open;
import static com.rallerex.storage.settings.SettingsSupport.startWithBox;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbMoreNetConfigActivity;
import com.rallerex.storage.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group 4: the box's ports from the box, and a static address set on one. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {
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

    private static void type(MeBkbMoreNetConfigActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(MeBkbMoreNetConfigActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aStaticAddressSavedOnTheWiredPortIsWhatTheBoxReportsNext() throws Exception {
        MeBkbMoreNetConfigActivity screen = open(MeBkbMoreNetConfigActivity.class, null);
        ListView ports = screen.findViewById(R.id.slv_select_net);
        waitUntil("the ports", () -> ports.getAdapter().getCount() == 2);
        assertEquals(screen.getString(R.string.wired_wireless_configuration), text(screen, R.id.tv_network_setting_title));

        ports.performItemClick(null, 0, 0);
        assertEquals("10.0.0.20", text(screen, R.id.et_ip));
        // the static segment, then the address
        ((ViewGroup) screen.findViewById(R.id.sc)).getChildAt(0).performClick();
        type(screen, R.id.et_ip, "10.0.0.30");
        type(screen, R.id.et_net_mask, "255.255.0.0");
        type(screen, R.id.et_gateway, "10.0.0.1");
        type(screen, R.id.et_dns, "10.0.0.1");
        screen.findViewById(R.id.tv_save).performClick();
        // the box has the address before the screen opens again
        MeSupport.settle();

        MeBkbMoreNetConfigActivity again = open(MeBkbMoreNetConfigActivity.class, null);
        ListView portsAgain = again.findViewById(R.id.slv_select_net);
        waitUntil("the ports", () -> portsAgain.getAdapter().getCount() == 2);
        portsAgain.performItemClick(null, 0, 0);
        assertEquals("10.0.0.30", text(again, R.id.et_ip));
        assertEquals("255.255.0.0", text(again, R.id.et_net_mask));
    }
}
