package com.rallerex.storage.activity.login;

import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.util.AppPrefs;
import com.rallerex.storage.util.SsdpBoxManager;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's answer to LocalLoginBaseActivity's login. On success the app keeps the device id,
 * the box's serial and its address, and the screen goes on to fetch the key (message 1);
 * otherwise the box's message is shown (message 0).
 */
class LoginCallback implements Callback {
    private final LocalLoginBaseActivity activity;

    LoginCallback(LocalLoginBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.handler.sendMessage(activity.buildMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        FSResponse fsResponse = FSResponse.wrap(response);
        try {
            JSONObject reply = new JSONObject(fsResponse.getBodyString());
            if (fsResponse.isSuccessfully()) {
                AppPrefs.setDeviceId(activity, reply.getString("device_id"));
                AppPrefs.setSerial(activity, activity.deviceSerial);
                SsdpBoxManager.getInstance().useBoxIp(activity, activity.deviceIp);
                activity.handler.sendEmptyMessage(1);
                return;
            }
            activity.handler.sendMessage(activity.buildMessage(reply.optString("message")));
        } catch (Exception e) {
            activity.handler.sendMessage(activity.buildMessage(fsResponse.getBodyString()));
        }
    }
}
