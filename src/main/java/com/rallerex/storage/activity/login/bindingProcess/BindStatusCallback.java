package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.R;
import com.rallerex.storage.util.DeviceSocketClient;

/**
 * The bind state after CheckHddSocketActivity's bind: a bound box's record is fetched
 * (message 6), otherwise the error shows.
 */
class BindStatusCallback implements ConnectManager.BoxReadyCallback {
    private final CheckHddSocketActivity activity;

    BindStatusCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isReady, DeviceSocketClient.DeviceInfo2 status) {
        if (status.isDeviceBound()) {
            activity.uiHandler.sendEmptyMessage(6);
        } else {
            activity.uiHandler.sendMessage(activity.buildErrorMessage(activity.getString(R.string.box_not_bound)));
        }
    }
}
