package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.util.ProtocolCodec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The signed bind keys for CheckHddSocketActivity (ApiClient.prepareBind): they become the
 * screen's boxBindingResp and the bind runs (message 2); any error shows.
 */
class BindStartCallback implements Callback {
    private final CheckHddSocketActivity activity;

    BindStartCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.dismissLoading();
        activity.uiHandler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
        if (result.getErr() != 0) {
            onFailure(call, new IOException(result.getMsg()));
            return;
        }
        activity.boxBindingResp = ProtocolCodec.parseBoxBinding(result);
        activity.uiHandler.sendEmptyMessage(2);
    }
}
