package com.rallerex.storage.other;

import static com.rallerex.storage.StandInSetup.joinWifi;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.other.OtherSupport.app;
import static com.rallerex.storage.other.OtherSupport.open;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.StandInSetup;
import com.rallerex.storage.activity.login.bindingProcess.CheckHddSocketActivity;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job group 3: the box's new disk over the socket: listed, formatted with the chosen file system,
 * the box set up and, with its local password, bound; then the main screen, and the phone logs in
 * on the box with that password.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskSetupScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        joinWifi("HomeWiFi");
        standIn = StandInSetup.start(tmp.newFolder(), "blank");
        OtherSupport.logIn();
        AppPrefs.setSerial(app(), standIn.serial());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void formatsTheNewDiskSetsUpTheBoxAndBindsIt() throws Exception {
        CheckHddSocketActivity screen = open(CheckHddSocketActivity.class, new Intent(app(), CheckHddSocketActivity.class)
                .putExtra("deviceSN", standIn.serial()).putExtra("isHddFormatted", false).putExtra("isBoxInitial", false));
        ListView disks = screen.findViewById(R.id.lv_hard_disk);
        waitUntil("the box's disk", () -> disks.getAdapter().getCount() == 1);
        shadowOf(disks).performItemClick(0);
        screen.findViewById(R.id.btn_format_hdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_confirm).performClick();
        confirm();
        confirm();

        OtherSupport.waitWithClock("the local password step", () -> screen.findViewById(R.id.et_local_smb_pwd) != null);
        ((EditText) screen.findViewById(R.id.et_local_smb_pwd)).setText("4321");
        screen.findViewById(R.id.btn_binding).performClick();
        waitForStart(MainActivity.class);
        OtherSupport.localLogin(OtherSupport.toLocalLogin(standIn), "4321");
    }
}
