package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.content.Context;

import com.rallerex.storage.R;
import com.rallerex.storage.bean.FSResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The reply to one ApiClient request, on OkHttp's thread: onSuccess when the box answers
 * error_code 0, else onError with its code, or with -1 when the box can't be reached or the reply
 * is no JSON. getResponse holds the reply's body.
 */
public abstract class ApiCallback implements Callback {
    private String response = "";

    /** What a failed request's code tells the user. */
    public static String describe(Context context, int errCode) {
        return errCode == -1 ? context.getString(R.string.error_can_not_reach_host)
                : context.getString(R.string.box_request_failed, errCode);
    }

    protected abstract void onError(int errCode);

    protected void onSuccess() {
    }

    protected String getResponse() {
        return response;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onError(-1);
    }

    @Override
    public void onResponse(Call call, Response httpResponse) {
        FSResponse reply = FSResponse.wrap(httpResponse);
        response = reply.getBodyString();
        if (reply.isSuccessfully()) {
            onSuccess();
        } else {
            onError(reply.getErrorCode());
        }
    }
}
