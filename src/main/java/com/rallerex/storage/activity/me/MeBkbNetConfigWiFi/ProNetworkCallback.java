package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * BridgeProModeEstablishActivity's check that the box is still reachable after a network change:
 * only a box that does not answer is reported (the error dialog).
 */
class ProNetworkCallback implements Callback {
    private final BridgeProModeEstablishActivity activity;

    ProNetworkCallback(BridgeProModeEstablishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.handler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        response.close();
    }
}
