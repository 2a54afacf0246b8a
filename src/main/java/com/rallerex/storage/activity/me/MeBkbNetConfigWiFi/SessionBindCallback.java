package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import com.rallerex.storage.util.ApiClient;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceUtil;

/**
 * The box's answer to BridgeProModeEstablishActivity's bind (to_bind, sent with sessionKey),
 * taken as BindBoxCallback takes the remote account's. Once bound, the box gets the account and
 * the local password chosen while binding, with that session key and its signature; the box's
 * answer to that queries its state again (QUERY_BOX_STATE), which leads on to the main screen.
 */
class SessionBindCallback extends BindBoxCallback {
    private final String sessionKey;

    SessionBindCallback(BridgeProModeEstablishActivity activity, String sessionKey) {
        super(activity);
        this.sessionKey = sessionKey;
    }

    @Override
    void onBound() {
        ApiClient.bindWithAccount(AppPrefs.getAccountNumber(activity), DeviceUtil.getLocalPassword(activity), sessionKey,
                activity.bindingResp.getSessionKeySignatureStr(), new BindBoxCallback(activity));
    }
}
