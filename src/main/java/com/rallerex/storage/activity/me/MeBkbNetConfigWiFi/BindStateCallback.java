package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import com.rallerex.storage.activity.login.bindingProcess.ConnectManager;
import com.rallerex.storage.util.DeviceSocketClient;

/**
 * The bind state for BridgeProModeEstablishActivity: a bound box goes to the main screen or to the
 * disk set-up (doBindBox); an unbound one asks for its local password (PRO_INPUT_SMB_PWD).
 */
class BindStateCallback implements ConnectManager.BoxReadyCallback {
    private final BridgeProModeEstablishActivity activity;
    private final DeviceSocketClient.DeviceInfo2 status;

    BindStateCallback(BridgeProModeEstablishActivity activity, DeviceSocketClient.DeviceInfo2 status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void onResult(boolean isReady, DeviceSocketClient.DeviceInfo2 newStatus) {
        if (newStatus.isDeviceBound()) {
            activity.doBindBox(newStatus);
        } else {
            activity.handler.sendEmptyMessage(BridgeProModeEstablishActivity.PRO_INPUT_SMB_PWD);
        }
    }
}
