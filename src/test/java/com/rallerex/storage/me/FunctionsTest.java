package com.rallerex.storage.me;

import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static com.rallerex.storage.me.MeSupport.app;
import static com.rallerex.storage.me.MeSupport.open;
import static com.rallerex.storage.me.MeSupport.tapAndOpen;
import static com.rallerex.storage.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.MeFunctionActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.RestoreDeviceFailureActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.RestoreDevicePrepareActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.RestoreDeviceProgressActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.RestoreDeviceSuccessActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.RestoreIosDeviceActivity;
import com.rallerex.storage.activity.me.showMineFunctionTransActivity.SmbTransferActivity;
import com.rallerex.storage.bean.BoxInfoDetail;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceManager;
import com.rallerex.storage.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Request;
import okhttp3.Response;

/** The Me tab's functions: PC access (SMB) and restoring an iPhone from a backup on the box. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private MeFunctionActivity functions;

    @Before
    public void openFunctions() throws Exception {
        standIn = MeSupport.startBound(tmp.newFolder());
        // the Me tab, where the functions row is, keeps the device list polled
        MeSupport.main.findViewById(R.id.rb_mine).performClick();
        functions = tapAndOpen(MeSupport.main, R.id.rl_function, MeFunctionActivity.class);
    }

    @After
    public void stopStandIn() {
        MeSupport.stop(standIn);
    }

    @Test
    public void pcAccessTurnsOnWithAPassword() throws Exception {
        SmbTransferActivity smb = tapAndOpen(functions, R.id.ll_smb, SmbTransferActivity.class);
        SwitchCompat on = smb.findViewById(R.id.sw_smb);
        waitUntil("the box's state", () -> !text(smb, R.id.address_window).isEmpty());
        assertFalse(on.isChecked());
        press(on);
        Dialog dialog = MeSupport.waitForDialog();
        MeSupport.editText(dialog.getWindow().getDecorView()).setText("secret");
        MeSupport.confirm(dialog);
        waitUntil("PC access on", () -> smb.findViewById(R.id.smb_info).getVisibility() == View.VISIBLE);
        assertTrue(on.isChecked());
        assertEquals("\\\\127.0.0.1\\data", text(smb, R.id.address_window));
        assertEquals("smb://127.0.0.1/data", text(smb, R.id.address_ios));
        try (Response info = HttpUtil.getClient().newCall(new Request.Builder().url(ApiUrls.getInfoUrl()).build()).execute()) {
            assertTrue(BoxInfoDetail.getBoxInfoDetailWith(info.body().string()).isSmbEnable());
        }
    }

    @Test
    public void pcAccessRefusedWithoutAPassword() throws Exception {
        SmbTransferActivity smb = tapAndOpen(functions, R.id.ll_smb, SmbTransferActivity.class);
        SwitchCompat on = smb.findViewById(R.id.sw_smb);
        waitUntil("the box's state", () -> !text(smb, R.id.address_window).isEmpty());
        press(on);
        MeSupport.confirm(MeSupport.waitForDialog());
        waitUntil("the refusal", () -> smb.getString(R.string.global_modify_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(on.isChecked());
        assertFalse(AppPrefs.isSmbAccessEnabled(app()));
        assertEquals(View.GONE, smb.findViewById(R.id.smb_info).getVisibility());
    }

    @Test
    public void restoresTheConnectedIPhoneFromItsBackup() throws Exception {
        RestoreIosDeviceActivity backups = tapAndOpen(functions, R.id.ll_restore, RestoreIosDeviceActivity.class);
        RecyclerView list = backups.findViewById(R.id.rv_restore);
        waitUntil("the backups", () -> list.getAdapter().getItemCount() == 2);
        RestoreDevicePrepareActivity prepare = openBackup(list, 0);
        waitUntil("the iPhone on the cable", () -> text(prepare, R.id.tv_prompt).equals("iPhone 设备已就绪"));
        prepare.findViewById(R.id.btn_restore).performClick();
        confirmRestore();
        open(RestoreDeviceProgressActivity.class, waitForStart(RestoreDeviceProgressActivity.class));
        // the Me tab's device polling follows the restore on the box to its end
        waitForStart(RestoreDeviceSuccessActivity.class);
    }

    @Test
    public void restoreOfAnEncryptedBackupFailsAndRetryListsTheBackups() throws Exception {
        RestoreIosDeviceActivity backups = tapAndOpen(functions, R.id.ll_restore, RestoreIosDeviceActivity.class);
        RecyclerView list = backups.findViewById(R.id.rv_restore);
        waitUntil("the backups", () -> list.getAdapter().getItemCount() == 2);
        RestoreDevicePrepareActivity prepare = openBackup(list, 1);
        assertEquals("iPhone 6", text(prepare, R.id.tv_device_name));
        waitUntil("the iPhone on the cable", () -> prepare.findViewById(R.id.btn_restore).getVisibility() == View.VISIBLE);
        prepare.findViewById(R.id.btn_restore).performClick();
        confirmRestore();
        open(RestoreDeviceProgressActivity.class, waitForStart(RestoreDeviceProgressActivity.class));
        RestoreDeviceFailureActivity failure = open(RestoreDeviceFailureActivity.class, waitForStart(RestoreDeviceFailureActivity.class));
        failure.findViewById(R.id.btn_retry).performClick();
        waitForStart(RestoreIosDeviceActivity.class);
    }

    @Test
    public void backupListShowsTheBoxsRefusal() throws Exception {
        functions.findViewById(R.id.ll_restore).performClick();
        Intent backups = waitForStart(RestoreIosDeviceActivity.class);
        // the box no longer knows this phone's access token (set last: another refused call would log in again)
        AppPrefs.setBoxToken(app(), "expired");
        open(RestoreIosDeviceActivity.class, backups);
        waitUntil("the box's message", () -> ShadowToast.showedToast("log in to the box first"));
    }

    /** Confirms, between two device polls (each one forgets the cable device until it has the box's answer). */
    private static void confirmRestore() throws InterruptedException {
        Dialog dialog = MeSupport.waitForDialog();
        waitUntil("the iPhone on the cable", () -> DeviceManager.getInstance().getDeviceInfo() != null);
        MeSupport.confirm(dialog);
    }

    private static RestoreDevicePrepareActivity openBackup(RecyclerView list, int position) throws InterruptedException {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return open(RestoreDevicePrepareActivity.class, waitForStart(RestoreDevicePrepareActivity.class));
    }

    private static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }
}
