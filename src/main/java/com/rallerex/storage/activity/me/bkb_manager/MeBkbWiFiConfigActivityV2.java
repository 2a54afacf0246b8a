/*
 * Shows the box's Wi-Fi setup: a WifiScanFragment is added to the container, and a row with the
 * connected SSID appears when the launching intent gave one. The device name, SSID and type
 * ("wifi" or "bridge") come from intent extras read in onCreate before initViews, and
 * refreshConnectedState uses them once at start.
 */
package com.rallerex.storage.activity.me.bkb_manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.FragmentTransaction;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.WirelessInformation;
import com.rallerex.storage.fragment.WifiScanFragment;
import com.rallerex.storage.util.DialogFactory;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.view.LoadingDialog;

public class MeBkbWiFiConfigActivityV2 extends BaseActivity {

    private String TAG = "MeBkbWiFiConfigActivityV2 : ";
    private WirelessInformation.InfoBean wifiInfo = null;
    private ViewGroup promptLayout, connectedLayout;

    private TextView ssidText;
    private ImageView wifiStateIcon;//wifi连接状态
    private WifiScanFragment wifiFragment;
    private String deviceName, connectSsid, deviceType;
    private LoadingDialog loadingDialog;

    private void initViews() {
        loadingDialog = DialogFactory.createCustomDialog(this);
        promptLayout = findViewById(R.id.layout_prompt);
        connectedLayout = findViewById(R.id.layout_connected);
        ssidText = findViewById(R.id.tv_ssid);
        wifiStateIcon = findViewById(R.id.iv_wifi_conn_state);

        promptLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);
        // An empty listener makes the row clickable, so taps on it are taken by the row and do
        // nothing.
        connectedLayout.setOnClickListener((v) -> {
            //不做处理
        });
        // The fragment must exist before refreshConnectedState, which adds it and passes it the
        // SSID.
        wifiFragment = WifiScanFragment.newInstance();
        refreshConnectedState();
    }

    private void showConfigFragment() {
        wifiFragment.setFromSetup(false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();//开启事务
        fragmentTransaction.add(R.id.fragment_container, wifiFragment);//放入容器中
        fragmentTransaction.commit();//提交事务
        promptLayout.setVisibility(View.VISIBLE);
    }

    private void refreshConnectedState() {
        // Called from onCreate on the main thread, runOnUiThread runs this at once, so the
        // fragment's add is committed before setCurrentSsid below.
        runOnUiThread(() -> {
            loadingDialog.hide();
            showConfigFragment();
        });
        // An empty SSID skips the connected row. A missing "device_ssid" extra skips it as well.
        if (connectSsid != null && !connectSsid.isEmpty()){
            wifiFragment.setCurrentSsid(connectSsid);

            runOnUiThread(() -> {
                // A bridge device with a name hides the row; e.g. type "wifi" with SSID "Home"
                // shows the row with the icon, as isWifiConnected is true.
                if (deviceName != null && deviceType.equals("bridge")) {
                    connectedLayout.setVisibility(View.GONE);
                } else {
                    connectedLayout.setVisibility(View.VISIBLE);
                }
                if (isWifiConnected()) {
                    LogUtil.debug(TAG + "Tim=== Wifi Connectted.");
                    wifiStateIcon.setVisibility(View.VISIBLE);
                } else {
                    wifiStateIcon.setVisibility(View.INVISIBLE);
                }
                ssidText.setText(connectSsid);//默认显示连接的wifi名称
            });
        }
    }

    /**
     * True only for type "bridge" or "wifi" with a non-empty SSID; any other type gives false,
     * which hides the icon without hiding the row.
     */
    private boolean isWifiConnected() {
        if (deviceType.equals("bridge") && !connectSsid.isEmpty()){
            return true;
        }else{
            if (deviceType.equals("wifi") && !connectSsid.isEmpty()){
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result OK for request 1 hides the connected row; nothing else changes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            connectedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);
        deviceName = getIntent().getStringExtra("device_name");
        connectSsid = getIntent().getStringExtra("device_ssid");
        deviceType = getIntent().getStringExtra("device_type");//wifi | bridge
        LogUtil.debug(TAG + " device_name :" + deviceName + " , connectSSID : " + connectSsid + " , device_type : " + deviceType);
        initViews();
    }

}
