package com.rallerex.storage.binding;

import static com.rallerex.storage.binding.BindingSupport.app;
import static com.rallerex.storage.StandInSetup.joinWifi;
import static com.rallerex.storage.binding.BindingSupport.startLoggedIn;
import static com.rallerex.storage.StandInSetup.waitForStart;
import static com.rallerex.storage.StandInSetup.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallerex.standin.StandIn;
import com.rallerex.storage.R;
import com.rallerex.storage.activity.login.BridgeNotFoundBoxActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeEstablishActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeInputPwdActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeListApActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeSwitchApActivity;
import com.rallerex.storage.activity.me.MeBkbNetConfigWiFi.BridgeModeWhiteLightFreshActivity;
import com.rallerex.storage.bean.ResultsBean;
import com.rallerex.storage.showMainActivity.MainActivity;
import com.rallerex.storage.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Put the box on the home Wi-Fi through its own hotspot, then find it there and bind it. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = startLoggedIn(tmp.newFolder(), "ready");
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the Wi-Fi key and goes on to the screen that configures the box. */
    private static Activity enterKey(Intent toPasswordScreen, String key) throws Exception {
        Activity passwordScreen = open(toPasswordScreen);
        ((EditText) passwordScreen.findViewById(R.id.et_password)).setText(key);
        passwordScreen.findViewById(R.id.tv_right).performClick();
        return open(waitForStart(BridgeModeEstablishActivity.class));
    }

    @Test
    public void putsTheBoxOnHomeWifiThenBindsIt() throws Exception {
        Activity whiteLight = open(new Intent(app(), BridgeModeWhiteLightFreshActivity.class).putExtra("TAG", "BIND"));
        whiteLight.findViewById(R.id.layout_expand).performClick();
        whiteLight.findViewById(R.id.btn).performClick();

        // the user joins the box's hotspot in the system settings and comes back
        ActivityController<BridgeModeSwitchApActivity> switchAp = Robolectric.buildActivity(
                BridgeModeSwitchApActivity.class, waitForStart(BridgeModeSwitchApActivity.class)).setup();
        joinWifi("BAKPAL0001");
        switchAp.pause().stop().restart().start().resume();
        Activity wifiList = open(waitForStart(BridgeModeListApActivity.class));
        assertEquals(standIn.serial(), AppPrefs.getSerial(app()));

        RecyclerView list = wifiList.findViewById(R.id.rv_wifi);
        waitUntil("the box's Wi-Fi list", () -> list.getAdapter().getItemCount() == 2);
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("HomeWiFi", ((TextView) first.itemView.findViewById(R.id.tv_ssid)).getText().toString());
        first.itemView.performClick();

        joinWifi("HomeWiFi");
        enterKey(waitForStart(BridgeModeInputPwdActivity.class), "12345678");
        waitForStart(MainActivity.class);
    }

    @Test
    public void aWrongWifiKeyLeavesTheBoxUnfound() throws Exception {
        AppPrefs.setSerial(app(), standIn.serial());
        ResultsBean homeWifi = new Gson().fromJson("{\"ssid\":\"HomeWiFi\",\"quality\":65,\"quality_max\":70,"
                + "\"encryption\":{\"enabled\":true,\"authentication\":[\"psk\"]}}", ResultsBean.class);
        enterKey(BridgeModeInputPwdActivity.createIntent(app(), homeWifi, null, true), "wrongkey1");
        waitForStart(BridgeNotFoundBoxActivity.class);
    }
}
