package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.bean.FSResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box looked for its disks again: CheckProNewHddActivity loads their set-up state (message 6).
 */
class HardDiskScanCallback implements Callback {
    private final CheckProNewHddActivity activity;

    HardDiskScanCallback(CheckProNewHddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.handler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        FSResponse fsResponse = FSResponse.wrap(response);
        if (fsResponse.isSuccessfully()) {
            activity.handler.sendEmptyMessage(6);
        } else {
            activity.handler.sendMessage(activity.buildErrorMessage(fsResponse.getBodyString()));
        }
    }
}
