package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.util.LoginManager;

/**
 * Logs in on the box after CheckProNewHddActivity's set-up (LoginManager); the screen then opens
 * the main screen with a success (5) or failure (20) toast.
 */
class BoxLoginTask implements Runnable {
    private final CheckProNewHddActivity activity;

    BoxLoginTask(CheckProNewHddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoginManager.getLoginManager().login(new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                activity.handler.sendEmptyMessage(5);
            }

            @Override
            public void onError(String errorMessage) {
                activity.handler.sendEmptyMessage(20);
            }
        });
    }
}
