package com.rallerex.storage.activity.login.bindingProcess;

/**
 * CheckHddSocketActivity's background check of the box's set-up state (message 19).
 */
class EventCallback implements Runnable {
    private final CheckHddSocketActivity activity;

    EventCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.uiHandler.sendEmptyMessage(19);
    }
}
