package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.util.SsdpBoxManager;

/**
 * The box is reachable again after CheckProNewHddActivity's disk set-up: the login state is
 * checked; otherwise the check is tried once more (message 9).
 */
class ConnectivityCheckListener implements SsdpBoxManager.ConnectCallback {
    private final CheckProNewHddActivity activity;

    ConnectivityCheckListener(CheckProNewHddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean directConn, String boxUrl) {
        activity.handler.post(activity::checkLoginState);
    }

    @Override
    public void onError(String failureMsg) {
        activity.handler.sendEmptyMessage(9);
    }
}
