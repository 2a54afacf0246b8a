package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.bean.FSResponse;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's disk set-up state for CheckProNewHddActivity: "Finish" means the box is set up and
 * back (onNetworkStateChanged), "Running" asks again a second later, otherwise the disk list
 * reloads.
 */
class HardDiskInitStatusCallback implements Callback {
    private final CheckProNewHddActivity activity;

    HardDiskInitStatusCallback(CheckProNewHddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.handler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String status = "";
        try {
            status = new JSONObject(FSResponse.wrap(response).getBodyString()).optString("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status.equals("Finish")) {
            activity.handler.post(() -> activity.onNetworkStateChanged(true));
        } else if (status.equals("Running")) {
            activity.handler.sendEmptyMessageDelayed(6, 1000);
        } else {
            activity.handler.post(activity::reloadHardDiskList);
        }
    }
}
