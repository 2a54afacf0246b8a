package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.util.SsdpBoxManager;

/**
 * CheckProNewHddActivity's second connection check: the login state is checked, or the error shows.
 */
class RetryConnectivityListener implements SsdpBoxManager.ConnectCallback {
    private final CheckProNewHddActivity activity;

    RetryConnectivityListener(CheckProNewHddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean directConn, String boxUrl) {
        activity.handler.post(activity::checkLoginState);
    }

    @Override
    public void onError(String failureMsg) {
        activity.handler.sendMessage(activity.buildErrorMessage(failureMsg));
    }
}
