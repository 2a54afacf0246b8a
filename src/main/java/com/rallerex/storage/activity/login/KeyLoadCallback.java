package com.rallerex.storage.activity.login;

import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.util.AppPrefs;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The key the box hands LocalLoginBaseActivity after its login: it is the box access token the
 * app sends with every box request. Then the screen opens the main screen (message 5).
 */
class KeyLoadCallback implements Callback {
    private final LocalLoginBaseActivity activity;

    KeyLoadCallback(LocalLoginBaseActivity activity) {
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
                AppPrefs.setBoxToken(activity, reply.getString("key"));
                activity.handler.sendEmptyMessage(5);
                return;
            }
            activity.handler.sendMessage(activity.buildMessage(reply.optString("message")));
        } catch (Exception e) {
            activity.handler.sendMessage(activity.buildMessage(fsResponse.getBodyString()));
        }
    }
}
