package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.util.BoxApi;
import com.rallerex.storage.util.ProtocolCodec;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's bind session (init_bind) for CheckHddSocketActivity: the login server signs it
 * (register/binding_box, as FSBoxFindAndBindActivity does), the signed keys become the screen's
 * boxBindingResp and the bind runs (message 2); any error shows.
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
    public void onResponse(Call call, Response response) {
        FSResponse fsResponse = FSResponse.wrap(response);
        try {
            JSONObject jo = new JSONObject(fsResponse.getBodyString());
            if (!fsResponse.isSuccessfully()) {
                throw new IOException(jo.optString("message"));
            }
            BoxApi.postEncodedData(jo.getString("serial_num"), jo.getString("encrypted_session_key"),
                    jo.getString("encrypted_sn_sig_md5"), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            BindStartCallback.this.onFailure(call, e);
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
                    });
        } catch (Exception e) {
            onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }
}
