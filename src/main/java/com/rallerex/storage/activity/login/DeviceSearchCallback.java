package com.rallerex.storage.activity.login;

import android.widget.Toast;

import com.rallerex.storage.R;

/**
 * The box at ip answered with its serial: the local login opens for it; otherwise the error shows.
 */
class DeviceSearchCallback implements LocalSearchActivity.DeviceCallback {
    private final LocalSearchActivity activity;
    private final String ip;

    DeviceSearchCallback(LocalSearchActivity activity, String ip) {
        this.activity = activity;
        this.ip = ip;
    }

    @Override
    public void onSuccess(String serial) {
        activity.openLocalLogin(serial, ip);
    }

    @Override
    public void onError(String message) {
        Toast.makeText(activity, activity.getString(R.string.no_box_at_address, ip) + " " + message, Toast.LENGTH_SHORT).show();
    }
}
