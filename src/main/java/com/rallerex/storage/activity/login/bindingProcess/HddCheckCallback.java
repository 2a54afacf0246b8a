package com.rallerex.storage.activity.login.bindingProcess;

import android.view.View;

import com.rallerex.storage.bean.HardDiskBean;
import com.rallerex.storage.util.DeviceSocketClient;

import java.util.List;

/**
 * The box's disks (socket disk_info) for CheckHddSocketActivity: they fill its disk list, or the
 * no-disk layout shows (message 12); no answer shows the network error (message 21).
 */
class HddCheckCallback implements DeviceSocketClient.StatusListener {
    final CheckHddSocketActivity activity;

    HddCheckCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceived(String message) {
        List<HardDiskBean> disks = HardDiskBean.getHardDiskList(message);
        activity.uiHandler.post(() -> {
            activity.hardDisks.clear();
            activity.hardDisks.addAll(disks);
            activity.hddCheckAdapter.notifyDataSetChanged();
            activity.initHddProLayout.setVisibility(View.GONE);
            if (disks.isEmpty()) {
                activity.uiHandler.sendEmptyMessage(12);
            }
        });
    }

    @Override
    public void onFailed(String message) {
        activity.uiHandler.sendEmptyMessage(21);
    }
}
