package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import com.rallerex.storage.util.DeviceSocketClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The bound box answers on the home network (its network status): BridgeProModeEstablishActivity
 * goes on with the box's disk state (doBindBox); no answer shows the error.
 */
class BoxStatusCallback implements Callback {
    private final BridgeProModeEstablishActivity activity;
    private final DeviceSocketClient.DeviceInfo2 status;

    BoxStatusCallback(BridgeProModeEstablishActivity activity, DeviceSocketClient.DeviceInfo2 status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.handler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        response.close();
        activity.doBindBox(status);
    }
}
