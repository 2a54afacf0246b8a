package com.rallerex.storage.other;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.other.OtherSupport.app;
import static com.rallerex.storage.other.OtherSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.InputBoxSerialNumberActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeFillInWifiActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeWhiteLightFreshActivity;
import com.rallerex.storage.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Job group 2: the box's serial, typed (the camera gives no frames here), leads to the Wi-Fi step for its model. */
@RunWith(RobolectricTestRunner.class)
public class SerialInputScreensTest {

    private static InputBoxSerialNumberActivity typeSerial(String serial) {
        InputBoxSerialNumberActivity screen = open(InputBoxSerialNumberActivity.class,
                new Intent(app(), InputBoxSerialNumberActivity.class).putExtra("account", OtherSupport.PHONE));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.serial_view)).setText(serial);
        screen.findViewById(R.id.btn_confirm).performClick();
        return screen;
    }

    @Test
    public void typedSerialLeadsToTheWifiStepOfItsModelAndTheCameraShowsTheScanner() throws Exception {
        typeSerial("RX00000001");
        assertEquals("RX00000001", waitForStart(BridgeModeWhiteLightFreshActivity.class).getStringExtra("serial"));
        assertEquals("RX00000001", AppPrefs.getSerial(app()));

        InputBoxSerialNumberActivity screen = typeSerial("RP00000002");
        waitForStart(BridgeModeFillInWifiActivity.class);

        screen.findViewById(R.id.btn_switch_input_method).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup finder = screen.findViewById(R.id.view_finder_container);
        assertEquals(View.VISIBLE, finder.getVisibility());
        assertTrue(finder.getChildAt(0) instanceof ZXingScannerView);
    }
}
