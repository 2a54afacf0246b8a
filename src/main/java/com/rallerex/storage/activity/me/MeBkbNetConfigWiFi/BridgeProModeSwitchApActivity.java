/*
 * Guides the user onto the box's own hotspot and, once there, locates the box and hands the home
 * Wi-Fi credentials to the establish screen. Each resume shows the phone's current SSID. The
 * readiness check runs in onRestart, when the user comes back from another activity such as the
 * Wi-Fi settings opened here. The name, password and "from" extras come from the fill-in screen,
 * and both back paths reopen that screen with them.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.activity.login.bindingProcess.ConnectManager;
import com.rallerex.storage.bean.WifiProBean;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.SsdpBoxManager;
import com.rallerex.storage.util.StringUtil;
import com.rallerex.storage.util.WifiUtils;

public class BridgeProModeSwitchApActivity extends BaseActivity {
    private String wifiName;
    private TextView wifiNameText;//当前wifi名称
    private ImageButton backButton;
    private TextView settingsButton;//跳转到wifi连接界面
    private String deviceSsid;//box
    private String wifiPassword;//wifi密码
    private String currentWifi;
    private String fromPage;


    private void checkWifiConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network there is nothing to check, and the screen waits for the next
        // restart.
        if (activeInfo == null) {
            return;
        }
        boolean isWiFiActive = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
        // Continues only when the current SSID begins with "BAKPAL"; on any other network nothing
        // changes.
        if(WifiUtils.getCurrentSsid(this).startsWith("BAKPAL")){
            LogUtil.debug("BridgeProModeSwitchApActivity_xx: isWiFiActive : " + isWiFiActive);
            // Wi-Fi must be the active transport; if another network such as mobile data is
            // active, the close-mobile hint is shown instead.
            if (isWiFiActive) {
                BridgeProModeSwitchApActivity.this.showLoading2();
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The hotspot's DHCP server address is used as the box address. It is set as the
                // host for both SSDP and the socket client before the readiness check runs.
                int serverAddress = wifiManager.getDhcpInfo().serverAddress;
                String boxIp = StringUtil.intToIpAddress(serverAddress);
                LogUtil.debug("BridgeProModeSwitchApActivity_xx: checkWifiConnection IPAddress : " + boxIp);
                findViewById(R.id.tv_close_mobile).setVisibility(View.GONE);
                SsdpBoxManager.getInstance().useBoxIp(this, boxIp);
                DeviceSocketClient.getInstance().setHostAddress(boxIp);

                ConnectManager.getInstance().checkBoxReady((isReady, status) -> {
                    LogUtil.debug("BridgeProModeSwitchApActivity_xx: checkWifiConnection isReady :" + isReady + " boxHardDiskStatusBean : " + status.getDevSerial());
                    // Needs readiness and a non-empty serial. The serial is saved to AppPrefs
                    // because the establish screen reads it from there for its boot-mode search.
                    if (isReady && !status.getDevSerial().isEmpty()) {
                        BridgeProModeSwitchApActivity.this.dismissLoading();
                        LogUtil.debug("BridgeProModeSwitchApActivity_xx: checkWifiConnection isReady ,serial : " +  status.getDevSerial());
                        WifiProBean wifiProBean = new WifiProBean();
                        wifiName=getIntent().getStringExtra(BridgeModeFillInWifiActivity.wifiNameKey);
                        wifiPassword = getIntent().getStringExtra(BridgeModeFillInWifiActivity.wifiPwdKey);
                        wifiProBean.setSsid(wifiName);
                        wifiProBean.setSecurity(wifiPassword);
                        AppPrefs.setSerial(this, status.getDevSerial());
                        // proDetail is null and bootBridgeMode is true, so the establish screen
                        // joins the hotspot and searches by serial.
                        startActivity(BridgeProModeEstablishActivity.newIntent(this,wifiProBean,null,getIntent().getStringExtra(BridgeModeFillInWifiActivity.wifiPwdKey),true));
                        finish();
                    } else {
                        LogUtil.debug("BridgeProModeSwitchApActivity_xx:checkWifiConnection failue");
                        // On failure only the loading view is dismissed; the next restart tries
                        // again.
                        BridgeProModeSwitchApActivity.this.dismissLoading();
                    }
                });
            } else {
                findViewById(R.id.tv_close_mobile).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The fill-in screen finished itself when moving here, so it is recreated with the account and
     * origin extras.
     */
    private void goBackToFillIn(){
        Intent intent = new Intent(this,BridgeModeFillInWifiActivity.class);
        intent.putExtra("account",getIntent().getStringExtra("account"));
        intent.putExtra("from",fromPage);
        startActivity(intent);
    }


    private void initState() {
    }

    /**
     * 初始化
     */
    private void initViews() {
        wifiNameText = findViewById(R.id.tv_wifi);
        backButton = findViewById(R.id.ib_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        // Fixed text placed into the title's format string, not read from the network.
        deviceSsid = "BAKPALXXXX";
        tvTitle.setText(String.format(getString(R.string.me_bkp_connect_to_device_ssid), deviceSsid));
        settingsButton = findViewById(R.id.btn_setting_wifi);
        settingsButton.setOnClickListener(v -> {
            Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });
        backButton.setOnClickListener(view -> {
           goBackToFillIn();
           finish();
        });
    }


    @Override
    public void onBackPressed() {
        // super finishes this screen and the fill-in screen is then reopened, matching the back
        // button, which calls finish itself.
        super.onBackPressed();
        goBackToFillIn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_connect2_wifi_third);
        fromPage=getIntent().getStringExtra("from");
        initViews();
        initState();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Uses onRestart rather than onResume, so the check runs only on return to an
        // already-created screen, such as after the Wi-Fi settings.
        checkWifiConnection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so the label matches whatever network was just chosen in
        // settings.
        currentWifi = WifiUtils.getCurrentSsid(this);
        wifiNameText.setText(currentWifi);
    }
}
