package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.bean.FSResponse;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's set-up state for CheckHddSocketActivity (message 19): "Finish" goes on to the
 * connection check (9), "Running" asks again a second later, anything else is a network error (21).
 */
class InitStateCallback implements Callback {
    private final CheckHddSocketActivity activity;

    InitStateCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.uiHandler.sendEmptyMessage(21);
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
            activity.uiHandler.sendEmptyMessage(9);
        } else if (status.equals("Running")) {
            activity.uiHandler.sendEmptyMessageDelayed(19, 1000);
        } else {
            activity.uiHandler.sendEmptyMessage(21);
        }
    }
}
