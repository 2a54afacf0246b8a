package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.bean.FSResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's answer to CheckHddSocketActivity's bind (to_bind, sent with sessionKey): on success
 * the bind state is loaded (message 7), otherwise the error shows.
 */
class BindCallback implements Callback {
    private final CheckHddSocketActivity activity;
    private final String sessionKey;

    BindCallback(CheckHddSocketActivity activity, String sessionKey) {
        this.activity = activity;
        this.sessionKey = sessionKey;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.dismissLoading();
        activity.uiHandler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        FSResponse fsResponse = FSResponse.wrap(response);
        activity.dismissLoading();
        if (fsResponse.isSuccessfully()) {
            activity.uiHandler.sendEmptyMessage(7);
        } else {
            activity.uiHandler.sendMessage(activity.buildErrorMessage(fsResponse.getBodyString()));
        }
    }
}
