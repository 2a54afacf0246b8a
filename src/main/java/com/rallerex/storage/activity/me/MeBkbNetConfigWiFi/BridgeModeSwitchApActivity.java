/*
 * Guides the user onto the device's own Wi-Fi network and then reads the device serial over a
 * socket. initViews shows the current SSID and a button that opens the system Wi-Fi settings. When
 * the user returns, onRestart checks that the SSID starts with "BAKPAL" and that the active
 * network is Wi-Fi. If both hold, it points DeviceSocketClient at the DHCP server address and runs
 * DeviceSerialTask. On success the serial is stored through AppPrefs and BridgeModeListApActivity
 * opens with the incoming "account" extra. onResume refreshes the SSID label each time the screen
 * comes back.
 */
package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.StringUtil;
import com.rallerex.storage.view.LoadingDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BridgeModeSwitchApActivity extends BaseActivity {

    private String deviceSsid;
    private TextView titleText;
    private TextView wifiText;
    private LoadingDialog loadingDialog;

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.ib_back).setOnClickListener((view) -> finish());

        wifiText = findViewById(R.id.tv_wifi);
        wifiText.setText(String.format(getString(R.string.me_bkp_current_connected_wifi), getCurrentSsid()));

        titleText = findViewById(R.id.tv_title);
        // Only the title text uses this fixed name; onRestart matches just the "BAKPAL" prefix of
        // the real SSID.
        deviceSsid = "BAKPALXXXX";
        titleText.setText(String.format(getString(R.string.me_bkp_connect_to_device_ssid), deviceSsid));

        findViewById(R.id.btn).setOnClickListener((v) -> {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // Settings opens in its own task, so coming back to this screen goes through
            // onRestart, which is where the connection check runs.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    private String getCurrentSsid() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Android reports the SSID wrapped in double quotes, so they are stripped; otherwise
            // the "BAKPAL" prefix test in onRestart would never match.
            return wifiInfo.getSSID().replace("\"", "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Toast.makeText(this, "请开启wifi", Toast.LENGTH_SHORT).show();
            return "";
        }
    }

    /**
     * @param context  上下文
     * @param callback 查询的结果的回调
     */
    public void startSerialFetch(Context context, SerialCallback callback) {
        // The task ignores its parameters, so it is started with an empty array. Both callback
        // methods are called from the worker thread, not the UI thread.
        DeviceSerialTask getDeviceSerialTask = new DeviceSerialTask(context, callback);
        getDeviceSerialTask.execute(new String[]{});
    }

    @Override
    public void dismissLoading() {
        // The dismissal is posted to the UI thread because SerialCallback methods arrive from
        // DeviceSerialTask.doInBackground.
        if (this.loadingDialog != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect2_wifi_four);

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        ConnectivityManager mConnectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean isWifiConnect = false;
        // With no active network, isWifiConnect stays false.
        if (null != mNetworkInfo) {
            isWifiConnect = mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        // The device SSID is matched first. A matching SSID while the active network is not Wi-Fi
        // shows the tv_close_mobile view instead of fetching.
        if (getCurrentSsid().startsWith("BAKPAL")) {
            if (isWifiConnect) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                // On the device's access point, the DHCP server address is used as the host for
                // the socket client. It must be set before the serial fetch below.
                String serverAddress = StringUtil.intToIpAddress(dhcpInfo.serverAddress);
                DeviceSocketClient.getInstance().setHostAddress(serverAddress);

                findViewById(R.id.tv_close_mobile).setVisibility(View.GONE);

                loadingDialog.show();

                startSerialFetch(BridgeModeSwitchApActivity.this, new SerialCallback() {


                    @Override
                    public void onSuccess(String serial) {
                        dismissLoading();

                        // The serial is saved before the list screen starts.
                        AppPrefs.setSerial(BridgeModeSwitchApActivity.this, serial);
                        Intent intent = new Intent(BridgeModeSwitchApActivity.this, BridgeModeListApActivity.class);
                        intent.putExtra("account", getIntent().getStringExtra("account"));
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // Failure only closes the loading dialog. The error text is ignored and
                        // the user stays on this screen.
                        dismissLoading();
                    }
                });


            } else {
                findViewById(R.id.tv_close_mobile).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wifiText.setText(String.format(getString(R.string.me_bkp_current_connected_wifi), getCurrentSsid()));
    }

    private class DeviceSerialTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private SerialCallback callback;

        public DeviceSerialTask(Context context, SerialCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * Returns "" when no device info comes back, else the device serial. The callbacks fire
         * from this method, not from onPostExecute.
         */
        protected String doInBackground(String... params) {
            String serial = "";
            LogUtil.debug("GetDeviceSerial start");

            DeviceSocketClient.DeviceInfo2 deviceInfo = DeviceSocketClient.getInstance().getDeviceInfo();
            if (deviceInfo != null) {
                serial = deviceInfo.getDevSerial();

                if (callback != null) {
                    callback.onSuccess(serial);
                }
            } else {
                if (callback != null) {
                    callback.onFailure("未发现贝壳宝");
                }
            }

            LogUtil.debug("GetDeviceSerial finished");
            return serial;
        }

    }

    /**
     * Receives the serial-fetch outcome. Both methods are invoked on DeviceSerialTask's background
     * thread.
     */
    public interface SerialCallback {
        void onSuccess(String serial);

        void onFailure(String errorMsg);
    }
}
