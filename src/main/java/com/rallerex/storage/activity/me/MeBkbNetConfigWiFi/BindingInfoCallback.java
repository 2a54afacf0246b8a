package com.rallerex.storage.activity.me.MeBkbNetConfigWiFi;

import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.util.ProtocolCodec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The login server's signed bind keys for BridgeProModeEstablishActivity: they become its
 * bindingResp and the bind runs (message 2); an error shows.
 */
class BindingInfoCallback implements Callback {
    private final BridgeProModeEstablishActivity activity;

    BindingInfoCallback(BridgeProModeEstablishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.dismissLoading();
        activity.handler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResultBean result = ProtocolCodec.parseResultBean(response.body().bytes());
        if (result.getErr() != 0) {
            onFailure(call, new IOException(result.getMsg()));
            return;
        }
        activity.bindingResp = ProtocolCodec.parseBoxBinding(result);
        activity.handler.sendEmptyMessage(2);
    }
}
