package com.rallerex.storage.activity.login;

import com.rallerex.storage.fragment.SerialInputFragment;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.IpUtils;

/**
 * The typed serial on InputBoxSerialNumberActivity goes the way a scanned one does; the camera
 * button shows the scanner.
 */
class NumberPadCallback implements SerialInputFragment.SerialInputListener {
    private final InputBoxSerialNumberActivity activity;

    NumberPadCallback(InputBoxSerialNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSerialEntered(String serial) {
        AppPrefs.setSerial(activity, serial);
        activity.onSerialResult(IpUtils.isBridgeBox(serial), serial);
    }

    @Override
    public void onSwitchToCamera() {
        activity.setScannerVisible(true);
    }
}
