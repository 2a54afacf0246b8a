package com.rallerex.storage.activity.login.bindingProcess;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The account's bound box from the login server (saved as BOXINFOBEAN by BoxApi.getBoxInfo):
 * CheckHddSocketActivity then opens the main screen, with a success (5) or failure (20) toast.
 */
class BoxInfoCallback implements Callback {
    private final CheckHddSocketActivity activity;

    BoxInfoCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.uiHandler.sendEmptyMessage(20);
    }

    @Override
    public void onResponse(Call call, Response response) {
        activity.uiHandler.sendEmptyMessage(5);
    }
}
