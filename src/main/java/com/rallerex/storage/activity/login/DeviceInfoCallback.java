package com.rallerex.storage.activity.login;

import com.rallerex.storage.bean.FSResponse;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's /info reply for LocalSearchActivity: its serial goes to the DeviceCallback, on the
 * main thread, once the loading dialog is closed.
 */
class DeviceInfoCallback implements Callback {
    private final LocalSearchActivity activity;
    private final LocalSearchActivity.DeviceCallback deviceCallback;

    DeviceInfoCallback(LocalSearchActivity activity, LocalSearchActivity.DeviceCallback deviceCallback) {
        this.activity = activity;
        this.deviceCallback = deviceCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.handler.post(() -> {
            activity.loadingDialog.dismiss();
            deviceCallback.onError(e.getMessage());
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        FSResponse fsResponse = FSResponse.wrap(response);
        String serial = null;
        try {
            serial = new JSONObject(fsResponse.getBodyString()).getString("box_serial_num");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String found = fsResponse.isSuccessfully() ? serial : null;
        activity.handler.post(() -> {
            activity.loadingDialog.dismiss();
            if (found != null) {
                deviceCallback.onSuccess(found);
            } else {
                deviceCallback.onError(fsResponse.getBodyString());
            }
        });
    }
}
