package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.bean.FSResponse;
import com.rallerex.storage.bean.HardDiskBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The box's disks for CheckProNewHddActivity: they fill its list, labelled "initialise" when the
 * one disk is partitioned (message 10) and "next" otherwise (11); no disk shows the not-found
 * layout (12), a failed request the error.
 */
class HardDiskListCallback implements Callback {
    private final CheckProNewHddActivity activity;

    HardDiskListCallback(CheckProNewHddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.handler.sendMessage(activity.buildErrorMessage(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        List<HardDiskBean> disks = HardDiskBean.getHardDiskList(FSResponse.wrap(response).getBodyString());
        activity.handler.post(() -> {
            activity.hardDiskList.clear();
            activity.hardDiskList.addAll(disks);
            if (disks.isEmpty()) {
                activity.handler.sendEmptyMessage(12);
            } else {
                activity.handler.sendEmptyMessage(disks.size() == 1 && disks.get(0).getPartition() ? 10 : 11);
            }
        });
    }
}
