package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.view.View;

import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.SsdpBoxManager;

/**
 * "Search again" on BridgeProModeEstablishActivity's scan view: the scan animation restarts and
 * the LAN search for the box runs again.
 */
class RefreshClickListener implements View.OnClickListener {
    private final BridgeProModeEstablishActivity activity;

    RefreshClickListener(BridgeProModeEstablishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.scanView.showScanning();
        activity.searchRetry = 0;
        SsdpBoxManager.getInstance().searchBoxUrls(activity, AppPrefs.getSerial(activity), activity.boxSearchListener);
    }
}
