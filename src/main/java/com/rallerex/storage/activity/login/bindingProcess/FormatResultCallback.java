package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.bean.FSResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's answer to a bind with account and password: on success the bind state is loaded
 * (message 7), which leads on to the main screen; otherwise the error shows.
 */
class FormatResultCallback implements Callback {
    private final CheckHddSocketActivity activity;

    FormatResultCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.uiHandler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        FSResponse fsResponse = FSResponse.wrap(response);
        if (fsResponse.isSuccessfully()) {
            activity.uiHandler.sendEmptyMessage(7);
        } else {
            activity.uiHandler.sendMessage(activity.buildErrorMessage(fsResponse.getBodyString()));
        }
    }
}
