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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.FSBoxBindActivity;
import com.rallerex.storage.activity.login.LoginBaseActivity;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.activity.me.MeBkbManagerActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbDeviceInfoActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbNickNameActivity;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.BoxInfoDetail;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.HttpUtil;
import com.rallerex.storage.util.ObjectFileStore;
import com.rallerex.storage.view.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** The box manager: box info, name, remote access, unbinding, device info. */
@RunWith(RobolectricTestRunner.class)
public class BoxManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private MeBkbManagerActivity manager;

    @Before
    public void openManager() throws Exception {
        standIn = MeSupport.startBound(tmp.newFolder());
        manager = open(MeBkbManagerActivity.class);
        waitUntil("the box name", () -> text(manager, R.id.tv_nickName).equals("RalleRex-0001"));
        MeSupport.settle();
    }

    @After
    public void stopStandIn() {
        MeSupport.stop(standIn);
    }

    @Test
    public void renamesTheBoxKeepingItsSerial() throws Exception {
        MeBkbNickNameActivity rename = tapAndOpen(manager, R.id.rl_bkb_nickName, MeBkbNickNameActivity.class);
        assertEquals("RalleRex-0001", text(rename, R.id.et_nickName));
        ((EditText) rename.findViewById(R.id.et_nickName)).setText("Living room");
        rename.findViewById(R.id.tv_save).performClick();
        waitUntil("the rename", rename::isFinishing);
        BoxInfoBean saved = (BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN");
        assertEquals("Living room", saved.getName());
        assertEquals("RX00000001", saved.getSerial_num());

        // the rename's own start: the main screen's permission request may have been started for a result after it
        shadowOf(manager).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Living room", text(manager, R.id.tv_nickName));
        // the login server now lists the box under its new name
        ObjectFileStore.deleteCachedBeans();
        open(MeBkbManagerActivity.class);
        waitUntil("the name from the login server", () -> ObjectFileStore.readFromFile("BOXINFOBEAN") != null);
        assertEquals("Living room", ((BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN")).getName());
    }

    @Test
    public void refusesAnEmptyName() throws Exception {
        MeBkbNickNameActivity rename = tapAndOpen(manager, R.id.rl_bkb_nickName, MeBkbNickNameActivity.class);
        ((EditText) rename.findViewById(R.id.et_nickName)).setText("");
        rename.findViewById(R.id.tv_save).performClick();
        assertEquals(rename.getString(R.string.err_box_server_invalid_paramters), MeSupport.message(MeSupport.waitForDialog()));
        assertEquals("RalleRex-0001", ((BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN")).getName());
    }

    @Test
    public void remoteAccessOffReachesBoxAndLoginServer() throws Exception {
        SwitchCompat remote = manager.findViewById(R.id.sw_remote_conn);
        waitUntil("the box's remote state", remote::isChecked);
        remote.setPressed(true);
        remote.performClick();
        remote.setPressed(false);
        MeSupport.confirm(MeSupport.waitForDialog());
        waitUntil("the setting saved", () -> !AppPrefs.isRemoteConnEnabled(app()));
        // and the login server told, before the manager opens again
        MeSupport.settle();

        // the box reports it off, and the login server no longer relays to it
        try (Response info = HttpUtil.getClient().newCall(new Request.Builder().url(ApiUrls.getInfoUrl()).build()).execute()) {
            assertFalse(BoxInfoDetail.getBoxInfoDetailWith(info.body().string()).isAllowedRemote());
        }
        ObjectFileStore.deleteCachedBeans();
        open(MeBkbManagerActivity.class);
        waitUntil("the box list", () -> ObjectFileStore.readFromFile("BOXINFOBEAN") != null);
        assertEquals("", ((BoxInfoBean) ObjectFileStore.readFromFile("BOXINFOBEAN")).getHttp_url());
    }

    @Test
    public void unbindLogsOutAndTheNextLoginAsksToBind() throws Exception {
        manager.findViewById(R.id.rl_qr).performClick();
        MeSupport.confirm(MeSupport.waitForDialog());
        waitForStart(WelcomeActivity.class);
        assertEquals("unknown", AppPrefs.getSessionId(app()));

        LoginBaseActivity login = open(LoginBaseActivity.class);
        login.findViewById(R.id.tv1).performClick();
        login.findViewById(R.id.login).performClick();
        waitForStart(FSBoxBindActivity.class);
    }

    @Test
    public void unbindRefusedByTheServerKeepsTheSession() throws Exception {
        // another phone of the account has unbound the box already
        Request other = new Request.Builder().url(ApiUrls.getUnbindBoxUrl("RX00000001"))
                .post(new FormBody.Builder().build()).build();
        try (Response response = HttpUtil.getClient().newCall(other).execute()) {
            assertTrue(response.isSuccessful());
        }
        String session = AppPrefs.getSessionId(app());
        manager.findViewById(R.id.rl_qr).performClick();
        MeSupport.confirm(MeSupport.waitForDialog());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        waitUntil("the server's answer", () -> !loading.isShowing());
        assertFalse(manager.isFinishing());
        assertEquals(session, AppPrefs.getSessionId(app()));
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(next.getComponent()).contains("WelcomeActivity"));
        }
    }

    @Test
    public void showsSerialAndFirmware() throws Exception {
        MeBkbDeviceInfoActivity info = tapAndOpen(manager, R.id.rl_device_info, MeBkbDeviceInfoActivity.class);
        assertEquals("RX00000001", text(info, R.id.tv_serialNum));
        waitUntil("the firmware version", () -> text(info, R.id.tv_firmware_version).equals("1.0.0"));
    }
}
