package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands a screen's request reply to onResponse as text, and what it makes of it to the screen's
 * handler as messages: sendMessage(what, obj), sendError(err) (what = err; -1 when the box can't be
 * reached) and sendOnSuccess (what 1).
 */
public abstract class LoadingCallback implements Callback {
    private final Handler handler;

    public LoadingCallback(Handler handler) {
        this.handler = handler;
    }

    /** id: the request's number; one request a callback, so always 0. */
    public abstract void onResponse(String response, int id);

    @Override
    public void onFailure(Call call, IOException e) {
        sendError(-1);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        onResponse(response.body().string(), 0);
    }

    protected void sendMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    protected void sendError(int err) {
        sendMessage(err, err);
    }

    protected void sendOnSuccess() {
        handler.sendEmptyMessage(1);
    }
}
