package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import com.rallerex.storage.bean.FSResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's answer to BridgeProModeEstablishActivity's bind of its remote account: on
 * success the box's state is queried again (QUERY_BOX_STATE), which leads on to the main screen.
 */
class BindBoxCallback implements Callback {
    final BridgeProModeEstablishActivity activity;

    BindBoxCallback(BridgeProModeEstablishActivity activity) {
        this.activity = activity;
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
            onBound();
        } else {
            activity.handler.sendMessage(activity.buildErrorMessage(fsResponse.getBodyString()));
        }
    }

    void onBound() {
        activity.handler.sendEmptyMessage(BridgeProModeEstablishActivity.QUERY_BOX_STATE);
    }
}
