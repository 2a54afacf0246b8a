package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

/**
 * The box's answer to BridgeProModeEstablishActivity's bind (to_bind, sent with sessionKey),
 * taken as BindBoxCallback takes the remote account's: on success the box's state is queried
 * again (message 9), which leads on to the main screen.
 */
class SessionBindCallback extends BindBoxCallback {
    private final String sessionKey;

    SessionBindCallback(BridgeProModeEstablishActivity activity, String sessionKey) {
        super(activity);
        this.sessionKey = sessionKey;
    }
}
