package com.rallerex.storage.activity.login.bindingProcess;

/**
 * CheckProNewHddActivity's refresh: the box looks for its disks again (message 7).
 */
class RefreshDeviceInfoTask implements Runnable {
    private final CheckProNewHddActivity activity;

    RefreshDeviceInfoTask(CheckProNewHddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(7);
    }
}
