package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import com.rallerex.storage.activity.login.bindingProcess.ConnectManager;
import com.rallerex.storage.util.DeviceSocketClient;

/**
 * The state of the box found (device_info) for BridgeProModeEstablishActivity: a bound box goes on
 * to its network check; an unbound one asks for its local password first (PRO_INPUT_SMB_PWD),
 * then binds.
 */
class BoxStateCallback implements ConnectManager.BoxReadyCallback {
    private final BridgeProModeEstablishActivity activity;

    BoxStateCallback(BridgeProModeEstablishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isReady, DeviceSocketClient.DeviceInfo2 status) {
        if (status.isDeviceBound()) {
            activity.handleBoxStatus(status);
        } else {
            activity.handler.sendEmptyMessage(BridgeProModeEstablishActivity.PRO_INPUT_SMB_PWD);
        }
    }
}
