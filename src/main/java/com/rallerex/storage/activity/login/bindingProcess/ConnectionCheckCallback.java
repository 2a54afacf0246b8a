package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.util.SsdpBoxManager;

/**
 * Message 9's connection check for CheckHddSocketActivity: a reachable box has its bind state
 * loaded (message 7), else the network error shows (message 21).
 */
class ConnectionCheckCallback implements SsdpBoxManager.ConnectCallback {
    private final CheckHddSocketActivity activity;

    ConnectionCheckCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean directConn, String boxUrl) {
        activity.uiHandler.sendEmptyMessage(7);
    }

    @Override
    public void onError(String failureMsg) {
        activity.uiHandler.sendEmptyMessage(21);
    }
}
