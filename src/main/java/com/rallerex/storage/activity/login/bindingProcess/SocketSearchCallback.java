package com.rallerex.storage.activity.login.bindingProcess;

/**
 * The box's set-up after formatting (init_box), for CheckHddSocketActivity: ends as HddInitCallback.
 */
class SocketSearchCallback extends HddInitCallback {

    SocketSearchCallback(CheckHddSocketActivity activity) {
        super(activity);
    }
}
