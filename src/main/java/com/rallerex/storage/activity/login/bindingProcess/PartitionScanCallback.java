package com.rallerex.storage.activity.login.bindingProcess;

import com.rallerex.storage.R;
import com.rallerex.storage.bean.cHardDiskBean.PartitionBean;
import com.rallerex.storage.util.DeviceSocketClient;

import java.util.List;

/**
 * The box's partitions (socket disk_info) for CheckHddSocketActivity's partition choice.
 */
class PartitionScanCallback implements DeviceSocketClient.StatusListener {
    private final CheckHddSocketActivity activity;

    PartitionScanCallback(CheckHddSocketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceived(String message) {
        List<PartitionBean> partitions = PartitionBean.getPartitionList(message);
        activity.dismissLoading();
        if (partitions == null || partitions.isEmpty()) {
            activity.uiHandler.sendMessage(activity.buildErrorMessage(activity.getString(R.string.no_partition_found)));
        } else {
            activity.uiHandler.post(() -> activity.showPartitionFragment(partitions));
        }
    }

    @Override
    public void onFailed(String message) {
        activity.dismissLoading();
        activity.uiHandler.sendMessage(activity.buildErrorMessage(message));
    }
}
