package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import com.rallerex.storage.util.SsdpBoxManager;

/**
 * BridgeProModeEstablishActivity's wait for the box over HTTP: a box reached has its state queried
 * (QUERY_BOX_STATE); otherwise it is tried again, up to 7 times, before the not-found screen opens.
 */
class BoxPollCallback implements SsdpBoxManager.ConnectCallback {
    private final BridgeProModeEstablishActivity activity;

    BoxPollCallback(BridgeProModeEstablishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean directConn, String boxUrl) {
        activity.handler.sendEmptyMessage(BridgeProModeEstablishActivity.QUERY_BOX_STATE);
    }

    @Override
    public void onError(String failureMsg) {
        if (++activity.searchRetry < 7) {
            SsdpBoxManager.getInstance().connectWithFlags(true, false, this);
        } else {
            activity.goToUpnpNoFound();
        }
    }
}
