package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.os.SystemClock;

import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.SsdpBoxManager;

import java.util.List;

/**
 * The LAN search for the box that just joined the home Wi-Fi (BridgeProModeEstablishActivity):
 * a box found and ready has its state queried (QUERY_BOX_STATE); otherwise the search runs
 * again, up to 7 times, 3 s apart, before the not-found screen opens.
 */
class BoxSearchCallback implements SsdpBoxManager.BoxUrlCallback {
    private final BridgeProModeEstablishActivity activity;

    BoxSearchCallback(BridgeProModeEstablishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrlsFound(List<String> urls) {
        if (activity.checkSsdpDevices(urls)) {
            activity.handler.sendEmptyMessage(BridgeProModeEstablishActivity.QUERY_BOX_STATE);
        } else {
            onError("box not ready");
        }
    }

    @Override
    public void onError(String failureMsg) {
        if (++activity.searchRetry < 7) {
            SystemClock.sleep(3000);
            SsdpBoxManager.getInstance().searchBoxUrls(activity, AppPrefs.getSerial(activity), this);
        } else {
            activity.goToUpnpNoFound();
        }
    }
}
