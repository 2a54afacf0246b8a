package com.rallerex.storage.other;

import static com.rallerex.storage.StandInSetup.joinWifi;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.other.OtherSupport.PHONE;
import static com.rallerex.storage.other.OtherSupport.app;
import static com.rallerex.storage.other.OtherSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.activity.login.InputSmbLocalPwdActivity;
import com.rallerex.storage.activity.login.bindingProcess.CheckProNewHddActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeFillInWifiActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeProModeEstablishActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeProModeSwitchApActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.SsdpBoxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job group 4: the Pro box joins the home Wi-Fi through its hotspot, is found there, gets its local
 * password and is bound; its disk, formatted but not set up, then opens the disk set-up.
 */
@RunWith(RobolectricTestRunner.class)
public class ProWifiScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        joinWifi("HomeWiFi");
        standIn = StandInSetup.start(tmp.newFolder(), "formatted");
        OtherSupport.logIn();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void boxJoinsHomeWifiIsBoundAndOpensTheDiskSetUp() throws Exception {
        BridgeModeFillInWifiActivity fillIn = open(BridgeModeFillInWifiActivity.class,
                new Intent(app(), BridgeModeFillInWifiActivity.class).putExtra("account", PHONE));
        assertEquals("HomeWiFi", ((TextView) fillIn.findViewById(R.id.tv_wifi_name)).getText().toString());
        ((EditText) fillIn.findViewById(R.id.et_wifi_pwd)).setText("12345678");
        fillIn.findViewById(R.id.btn_next).performClick();

        // the user joins the box's hotspot in the system settings and comes back
        ActivityController<BridgeProModeSwitchApActivity> switchAp = Robolectric.buildActivity(
                BridgeProModeSwitchApActivity.class, waitForStart(BridgeProModeSwitchApActivity.class)).setup();
        joinWifi("BAKPAL0001");
        switchAp.pause().stop().restart().start().resume();
        Intent toEstablish = waitForStart(BridgeProModeEstablishActivity.class);
        assertEquals(standIn.serial(), AppPrefs.getSerial(app()));

        BridgeProModeEstablishActivity establish = open(BridgeProModeEstablishActivity.class, toEstablish);
        Intent toPassword = waitForStart(InputSmbLocalPwdActivity.class);
        InputSmbLocalPwdActivity password = open(InputSmbLocalPwdActivity.class, toPassword);
        ((EditText) password.findViewById(R.id.et_local_smb_pwd)).setText("4321");
        password.findViewById(R.id.btn_binding).performClick();
        assertEquals(8, shadowOf(password).getResultCode());
        shadowOf(establish).receiveResult(toPassword, 8, null);

        CheckProNewHddActivity disks = open(CheckProNewHddActivity.class, waitForStart(CheckProNewHddActivity.class));
        ListView list = disks.findViewById(R.id.lv_hard_disk);
        waitUntil("the box's disk", () -> list.getAdapter().getCount() == 1);
        OtherSupport.localLogin(OtherSupport.toLocalLogin(standIn), "4321");
    }

    @Test
    public void diskSetUpWhileAwayEndsOnAButtonThatOpensTheMainScreen() throws Exception {
        AppPrefs.setSerial(app(), standIn.serial());
        SsdpBoxManager.getInstance().setBaseUrl(standIn.boxUrl());
        ActivityController<CheckProNewHddActivity> controller = Robolectric.buildActivity(CheckProNewHddActivity.class,
                CheckProNewHddActivity.createIntent(app(), false)).setup();
        CheckProNewHddActivity disks = controller.get();
        ListView list = disks.findViewById(R.id.lv_hard_disk);
        waitUntil("the box's disk", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        disks.btn_next_init_hard_disk(null);
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // the user leaves the screen while the box sets up its disk, and comes back
        controller.pause();
        OtherSupport.waitWithClock("the set-up done", () -> disks.findViewById(R.id.ll_initHdd_succeed).getVisibility() == View.VISIBLE);
        controller.resume();
        disks.findViewById(R.id.tv_initHdd_succeed).performClick();
        waitForStart(MainActivity.class);
    }
}
