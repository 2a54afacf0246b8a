package com.rallerex.storage.settings;

import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.settings.SettingsSupport.open;
import static com.rallerex.storage.settings.SettingsSupport.startWithBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbVPNConfigActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.VPNStatusActivity;
import com.rallerex.storage.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Group 2: the VPN's line, traffic and switch, and its credentials, from the box. */
@RunWith(RobolectricTestRunner.class)
public class VpnSettingsTest {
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

    @Test
    public void lineLoadsAndTheConfirmedSwitchTurnsTheVpnOn() throws Exception {
        MeBkbVPNConfigActivity screen = open(MeBkbVPNConfigActivity.class, null);
        TextView line = screen.findViewById(R.id.tv_current_path);
        waitUntil("the line", () -> line.getText().length() > 0);
        assertEquals(screen.getString(R.string.free_line), line.getText().toString());
        assertEquals("1024MB", ((TextView) screen.findViewById(R.id.tv_current_available)).getText().toString());

        SwitchCompat sw = screen.findViewById(R.id.sw_remote_vpn);
        assertFalse(sw.isChecked());
        sw.setPressed(true);
        sw.setChecked(true);
        sw.setPressed(false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the box has the VPN on before the screen opens again
        MeSupport.settle();

        MeBkbVPNConfigActivity again = open(MeBkbVPNConfigActivity.class, null);
        // the screen shows the state it reads back half a second later
        waitUntil("the VPN on", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ((SwitchCompat) again.findViewById(R.id.sw_remote_vpn)).isChecked();
        });

        VPNStatusActivity status = open(VPNStatusActivity.class, null);
        TextView account = status.findViewById(R.id.tv_account_name);
        waitUntil("the credentials", () -> account.getText().length() > 0);
        assertEquals("vpn-" + standIn.serial(), account.getText().toString());
    }
}
