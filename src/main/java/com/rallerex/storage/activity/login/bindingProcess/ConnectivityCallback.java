package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.util.SsdpBoxManager;

/**
 * The box is reachable again after its set-up: CheckHddSocketActivity asks whether it is bound;
 * otherwise the not-found screen opens.
 */
class ConnectivityCallback implements SsdpBoxManager.ConnectCallback {
    private final CheckHddSocketActivity activity;

    ConnectivityCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean directConn, String boxUrl) {
        activity.queryBoxStatus();
    }

    @Override
    public void onError(String failureMsg) {
        activity.goToNoBoxFound();
    }
}
