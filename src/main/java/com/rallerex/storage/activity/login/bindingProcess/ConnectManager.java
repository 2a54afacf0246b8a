package com.rallerex.storage.activity.login.bindingProcess;

import android.os.Handler;
import android.os.Looper;

import com.rallerex.storage.bean.HardDiskBean;
import com.rallerex.storage.bean.ResultsBean;
import com.rallerex.storage.util.DeviceSocketClient;
import com.rallerex.storage.util.LogUtil;

import java.util.Collections;
import java.util.List;

/**
 * The other version's steps with a box on the phone's Wi-Fi, over the box socket
 * (DeviceSocketClient): put the box on a Wi-Fi network, ask whether it is ready (device_info),
 * and format and initialise its disks.
 */
public class ConnectManager {
    private static final ConnectManager instance = new ConnectManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ConnectManager getInstance() {
        return instance;
    }

    /** The box's reply to device_info; status is its disk and serial state. */
    public interface BoxReadyCallback {
        void onResult(boolean isReady, DeviceSocketClient.DeviceInfo2 status);
    }

    /** How the disk set-up of startInitHardDisks ends. */
    public interface ConnectCallback {
        /** The box is back on the network after its set-up (connected true). */
        void onNetworkStateChanged(boolean connected);

        void onScanFailed(String errorMsg);
    }

    /** Tells the box to join the Wi-Fi network ssid (conf_wifi, DHCP); runs in the background. */
    public void connectWifi(String ssid, String password) {
        ResultsBean wifi = new ResultsBean();
        wifi.setSsid(ssid);
        ResultsBean.EncryptionBean encryption = new ResultsBean.EncryptionBean();
        encryption.setEnabled(password != null && !password.isEmpty());
        encryption.setAuthentication(Collections.singletonList(encryption.isEnabled() ? "psk2" : "none"));
        wifi.setEncryption(encryption);
        new Thread(() -> LogUtil.debug("conf_wifi " + ssid + ": "
                + DeviceSocketClient.getInstance().configureWifi(wifi, null, password).getErrorCode())).start();
    }

    /**
     * Asks the box for device_info in the background; the answer comes on the main thread. A box
     * that does not answer is not reported.
     */
    public void checkBoxReady(BoxReadyCallback callback) {
        new Thread(() -> {
            DeviceSocketClient.DeviceInfo2 status = DeviceSocketClient.getInstance().getDeviceInfo();
            if (status == null) {
                LogUtil.debug("checkBoxReady: the box does not answer");
                return;
            }
            mainHandler.post(() -> callback.onResult(!status.getDevSerial().isEmpty(), status));
        }).start();
    }

    /** Whether the box at the socket address answers device_info with its serial. Blocks. */
    public boolean isBoxReady() {
        DeviceSocketClient.DeviceInfo2 status = DeviceSocketClient.getInstance().getDeviceInfo();
        return status != null && !status.getDevSerial().isEmpty();
    }

    /**
     * Formats and initialises the box's disk in the background (format_hdd, init_box); the box
     * socket takes no disk list or partition type, so those are only logged.
     */
    public void initHardDisks(int partitionType, List<HardDiskBean> disks, ConnectCallback callback) {
        LogUtil.debug("initHardDisks partitionType " + partitionType + ", " + disks.size() + " disk(s)");
        new Thread(() -> DeviceSocketClient.getInstance().initHdd(new DeviceSocketClient.ProgressCallback() {
            @Override
            public void onFinished(boolean hddFormatSucceeded, boolean boxInitSucceeded) {
                if (hddFormatSucceeded && boxInitSucceeded) {
                    callback.onNetworkStateChanged(true);
                } else {
                    callback.onScanFailed("format_hdd " + hddFormatSucceeded + ", init_box " + boxInitSucceeded);
                }
            }

            @Override
            public void onError(String message) {
                callback.onScanFailed(message);
            }
        })).start();
    }
}
