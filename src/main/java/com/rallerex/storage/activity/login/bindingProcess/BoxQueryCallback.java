package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.util.DeviceSocketClient;

/**
 * Whether the set-up box is bound (device_info): a bound box's record is fetched (message 6),
 * an unbound one asks for its local password and is bound (message 8).
 */
class BoxQueryCallback implements ConnectManager.BoxReadyCallback {
    private final CheckHddSocketActivity activity;

    BoxQueryCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isReady, DeviceSocketClient.DeviceInfo2 status) {
        activity.uiHandler.sendEmptyMessage(status.isDeviceBound() ? 6 : 8);
    }
}
