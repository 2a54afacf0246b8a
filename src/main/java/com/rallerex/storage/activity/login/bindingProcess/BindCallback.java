package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.DeviceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's answer to CheckHddSocketActivity's bind (to_bind, sent with sessionKey): on success
 * the box gets the account and the local password chosen while binding, with that session key
 * and its signature (bindWithCredentials), otherwise the error shows.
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
            activity.bindWithCredentials(AppPrefs.getAccountNumber(activity), DeviceUtil.getLocalPassword(activity),
                    sessionKey, activity.boxBindingResp.getSessionKeySignatureStr());
        } else {
            activity.uiHandler.sendMessage(activity.buildErrorMessage(fsResponse.getBodyString()));
        }
    }
}
