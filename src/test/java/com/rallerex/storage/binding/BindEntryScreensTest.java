package com.rallerex.storage.binding;

import static com.rallerex.storage.binding.BindingSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.rallerex.storage.R;
import com.rallerex.storage.activity.FSBoxSNInputActivity;
import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.FSBoxFindAndBindActivity;
import com.rallerex.storage.activity.login.UpnpNoFoundBoxActivity;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeWhiteLightFreshActivity;
import com.rallerex.storage.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

/** The screens that only choose the way to the box: bind entry, box not found, serial by hand. */
@RunWith(RobolectricTestRunner.class)
public class BindEntryScreensTest {

    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("account", "13000000001")).setup().get();
    }

    @Test
    public void bindEntryOffersSearchWifiSetupAndQuit() {
        Intent search = click(open(FSBoxBindActivity.class), R.id.btn_start_bind);
        assertEquals(FSBoxFindAndBindActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("13000000001", search.getStringExtra("account"));

        Intent wifi = click(open(FSBoxBindActivity.class), R.id.tv_setup_wifi);
        assertEquals(BridgeModeWhiteLightFreshActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals("BIND", wifi.getStringExtra("TAG"));

        Intent quit = click(open(FSBoxBindActivity.class), R.id.tv_quit);
        assertEquals(WelcomeActivity.class.getName(), quit.getComponent().getClassName());
    }

    @Test
    public void boxNotFoundOffersRescanSerialAndWifiSetup() {
        UpnpNoFoundBoxActivity screen = open(UpnpNoFoundBoxActivity.class);
        assertEquals(FSBoxFindAndBindActivity.class.getName(), click(screen, R.id.tv_reScan).getComponent().getClassName());
        assertEquals(FSBoxSNInputActivity.class.getName(), click(screen, R.id.tv_input_serial).getComponent().getClassName());
        assertEquals(BridgeModeWhiteLightFreshActivity.class.getName(), click(screen, R.id.tv_wifi_connect).getComponent().getClassName());
    }

    @Test
    public void serialByHandStartsTheSearchForThatBox() {
        FSBoxSNInputActivity screen = open(FSBoxSNInputActivity.class);
        EditText serial = screen.findViewById(R.id.serial_view);

        serial.setText("rx0001");
        assertNull(click(screen, R.id.btn_confirm));
        assertEquals(screen.getString(R.string.please_input_complete_serial), ShadowToast.getTextOfLatestToast());

        serial.setText("rx00000001");
        Intent search = click(screen, R.id.btn_confirm);
        assertEquals(FSBoxFindAndBindActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("RX00000001", search.getStringExtra("serial"));
        assertEquals("13000000001", search.getStringExtra("account"));
        assertEquals("RX00000001", AppPrefs.getSerial(app()));
    }
}
