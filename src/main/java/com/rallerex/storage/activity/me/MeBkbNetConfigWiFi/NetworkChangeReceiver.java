package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A change of the phone's network while BridgeProModeEstablishActivity waits for the box: the
 * box's reachability is checked (PRO_NET_WORK). The sticky broadcast that comes with registering is
 * not a change.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    private final BridgeProModeEstablishActivity activity;

    NetworkChangeReceiver(BridgeProModeEstablishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast()) {
            activity.handler.sendEmptyMessage(BridgeProModeEstablishActivity.PRO_NET_WORK);
        }
    }
}
