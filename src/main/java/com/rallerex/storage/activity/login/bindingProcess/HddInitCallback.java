package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.util.DeviceSocketClient;

/**
 * How the box's initialisation (init_box, format_status) ends, for CheckHddSocketActivity.
 */
class HddInitCallback implements DeviceSocketClient.ProgressCallback {
    private final CheckHddSocketActivity activity;

    HddInitCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(boolean hddFormatSucceeded, boolean boxInitSucceeded) {
        activity.onBoxInitialSuccess(boxInitSucceeded);
    }

    @Override
    public void onError(String message) {
        activity.onBoxInitialFailure(message);
    }
}
