package com.rallerex.storage.activity.me.MeSetting;

import com.rallerex.storage.R;
import com.rallerex.storage.bean.FSResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's answer to ChangeSMBAndLocalPwdActivity's save: success closes the screen with a
 * toast, an error shows the error dialog.
 */
class SaveSuccessListener implements Callback {
    private final ChangeSMBAndLocalPwdActivity activity;

    SaveSuccessListener(ChangeSMBAndLocalPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.dismissLoading();
        activity.showError(e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        FSResponse fsResponse = FSResponse.wrap(response);
        activity.dismissLoading();
        if (fsResponse.isSuccessfully()) {
            activity.showToast(R.string.global_modify_success);
            activity.finish();
        } else {
            activity.showError(activity.getString(R.string.global_modify_failed));
        }
    }
}
