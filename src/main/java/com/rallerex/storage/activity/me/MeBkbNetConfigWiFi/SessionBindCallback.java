package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import com.rallerex.storage.bean.FSResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's answer to BridgeProModeEstablishActivity's bind (to_bind, sent with sessionKey): on
 * success the box's state is queried again (message 9), which leads on to the main screen.
 */
class SessionBindCallback implements Callback {
    private final BridgeProModeEstablishActivity activity;
    private final String sessionKey;

    SessionBindCallback(BridgeProModeEstablishActivity activity, String sessionKey) {
        this.activity = activity;
        this.sessionKey = sessionKey;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.dismissLoading();
        activity.handler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        FSResponse fsResponse = FSResponse.wrap(response);
        activity.dismissLoading();
        if (fsResponse.isSuccessfully()) {
            activity.handler.sendEmptyMessage(9);
        } else {
            activity.handler.sendMessage(activity.buildErrorMessage(fsResponse.getBodyString()));
        }
    }
}
