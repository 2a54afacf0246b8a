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

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.me.MeBkbManagerActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeEstablishActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeInputPwdActivity;
import com.rallerex.storage.activity.me.MeSetting.FactoryResetProcessActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbNetConfigActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbRecoveryActivity;
import com.rallerex.storage.activity.me.bkb_manager.MeBkbWiFiConfigActivity;
import com.rallerex.storage.bean.BoxInfoDetail;
import com.rallerex.storage.bean.net.FSNetworkStatusBean;
import com.rallerex.storage.bean.ResultsBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** The box manager's network screens and its factory reset. */
@RunWith(RobolectricTestRunner.class)
public class BoxSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;
    private MeBkbManagerActivity manager;

    @Before
    public void openManager() throws Exception {
        standIn = MeSupport.startBound(tmp.newFolder());
        manager = open(MeBkbManagerActivity.class);
    }

    @After
    public void stopStandIn() {
        MeSupport.stop(standIn);
    }

    @Test
    public void wiredNetworkSwitchesToAStaticAddress() throws Exception {
        MeBkbNetConfigActivity net = tapAndOpen(manager, R.id.rl_net_config, MeBkbNetConfigActivity.class);
        waitUntil("the box's network", () -> text(net, R.id.et_ip).equals("127.0.0.1"));
        assertEquals(net.getString(R.string.network_wired_connected), text(net, R.id.tv_wired_net_status));
        assertFalse(net.findViewById(R.id.et_ip).isEnabled());
        assertFalse(net.findViewById(R.id.tv_save).isEnabled());

        ((ViewGroup) net.findViewById(R.id.sc)).getChildAt(0).performClick();
        type(net, R.id.et_ip, "192.168.1.50");
        type(net, R.id.et_net_mask, "255.255.255.0");
        type(net, R.id.et_gateway, "192.168.1.1");
        type(net, R.id.et_dns, "192.168.1.1");
        assertTrue(net.findViewById(R.id.tv_save).isEnabled());
        net.findViewById(R.id.tv_save).performClick();
        waitUntil("the setting saved", net::isFinishing);

        MeBkbNetConfigActivity again = open(MeBkbNetConfigActivity.class);
        waitUntil("the box's network", () -> text(again, R.id.et_ip).equals("192.168.1.50"));
        assertEquals(0, ((com.rallerex.storage.view.SegmentControlView) again.findViewById(R.id.sc)).getSelectedIndex());
        assertTrue(again.findViewById(R.id.et_ip).isEnabled());
    }

    @Test
    public void wifiRowChangesTheBoxsWifiWithAWrongThenTheRightKey() throws Exception {
        // the box was set up on the Guest Wi-Fi, off its cable; the phone, on mobile data, reaches it
        // through the login server's relay, which has the box's address while it is on a network
        ResultsBean guest = new Gson().fromJson("{\"ssid\":\"Guest\",\"encryption\":{\"enabled\":false}}", ResultsBean.class);
        assertEquals(0, DeviceSocketClient.getInstance().configureWifi(guest, null, "").getErrorCode());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));

        RecyclerView list = wifiList();

        // a wrong key: the box is off the network, and the check after it does not find it
        setHomeWifi(list, "wrongkey1");
        assertTrue(ShadowToast.showedToast(app().getString(R.string.wifi_config_failed)));

        ShadowToast.reset();
        setHomeWifi(list, "12345678");
        assertFalse(ShadowToast.showedToast(app().getString(R.string.wifi_config_failed)));
    }

    @Test
    public void wifiRowSavesTheWifiOfABoxOnItsCable() throws Exception {
        RecyclerView list = wifiList();

        setHomeWifi(list, "12345678");
        assertTrue(ShadowToast.showedToast(app().getString(R.string.wifi_config_saved)));
        // the box stays on its cable and keeps the Wi-Fi for its wireless link
        try (Response response = HttpUtil.getClient().newCall(new Request.Builder().url(ApiUrls.getNetworkStatusUrl()).build()).execute()) {
            FSNetworkStatusBean status = new FSNetworkStatusBean();
            status.setNetworkStatusWithJson(new JSONObject(response.body().string()).getJSONObject("info"));
            assertEquals("eth0.2", status.getDeviceName());
            assertEquals("HomeWiFi", status.getSsid());
        }
    }

    /** From the box manager: the network screen's wireless row, and the list of Wi-Fi the box scanned. */
    private RecyclerView wifiList() throws InterruptedException {
        MeBkbNetConfigActivity net = tapAndOpen(manager, R.id.rl_net_config, MeBkbNetConfigActivity.class);
        MeBkbWiFiConfigActivity wifi = tapAndOpen(net, R.id.tv_wireless_net, MeBkbWiFiConfigActivity.class);
        RecyclerView list = wifi.findViewById(R.id.rv_wifi);
        waitUntil("the scan", () -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    /**
     * Picks HomeWiFi in the box's list, types the key, opens the screen that sets it on the box and
     * waits for the network screen it goes back to.
     */
    private static void setHomeWifi(RecyclerView list, String key) throws InterruptedException {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toKey = waitForStart(BridgeModeInputPwdActivity.class);
        assertFalse(toKey.getBooleanExtra("BOOT_BRIDGE_MODE", true));
        BridgeModeInputPwdActivity input = open(BridgeModeInputPwdActivity.class, toKey);
        ((EditText) input.findViewById(R.id.et_password)).setText(key);
        input.findViewById(R.id.tv_right).performClick();
        open(BridgeModeEstablishActivity.class, waitForStart(BridgeModeEstablishActivity.class));
        waitForStart(MeBkbNetConfigActivity.class);
    }

    @Test
    public void factoryResetRestartsTheBoxWithItsSettingsCleared() throws Exception {
        post(ApiUrls.getRemoteConfigUrl(), new FormBody.Builder().add("allowed_remote", "0").build());
        MeBkbRecoveryActivity recovery = tapAndOpen(manager, R.id.rl_recover, MeBkbRecoveryActivity.class);
        recovery.findViewById(R.id.rl_factory_reset).performClick();
        MeSupport.confirm(MeSupport.waitForDialog());
        MeSupport.confirm(MeSupport.waitForDialog());
        FactoryResetProcessActivity process = open(FactoryResetProcessActivity.class, waitForStart(FactoryResetProcessActivity.class));
        // the screen waits for the box to go away and come back, then logs in to it again
        waitUntil("the box back", process::isFinishing);
        try (Response info = HttpUtil.getClient().newCall(new Request.Builder().url(ApiUrls.getInfoUrl()).build()).execute()) {
            assertTrue(BoxInfoDetail.getBoxInfoDetailWith(info.body().string()).isAllowedRemote());
        }
    }

    private static void type(MeBkbNetConfigActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void post(String url, FormBody body) throws IOException {
        try (Response response = HttpUtil.getClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            assertTrue(response.isSuccessful());
        }
    }
}
