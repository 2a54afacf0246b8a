package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box on the home network answers its network status (BridgeProModeEstablishActivity without
 * the hotspot step): its state is queried (QUERY_BOX_STATE); no answer opens the not-found screen.
 */
class ProNetworkStatusCallback implements Callback {
    private final BridgeProModeEstablishActivity activity;

    ProNetworkStatusCallback(BridgeProModeEstablishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.goToUpnpNoFound();
    }

    @Override
    public void onResponse(Call call, Response response) {
        response.close();
        activity.handler.sendEmptyMessage(BridgeProModeEstablishActivity.QUERY_BOX_STATE);
    }
}
