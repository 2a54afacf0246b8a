package com.rallerex.storage.activity.login.bindingProcess;

/**
 * The disk list again, after CheckHddSocketActivity's "check again": the same as the first load.
 */
class RefreshCallback extends HddCheckCallback {

    RefreshCallback(CheckHddSocketActivity activity) {
        super(activity);
    }
}
