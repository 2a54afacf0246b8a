package com.rallerex.storage.activity.login;

import com.rallerex.storage.adapter.DeviceListAdapter;
import com.rallerex.storage.bean.ssdp.FSSsdpDevice;
import com.rallerex.storage.util.SsdpBoxManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The LAN search's answer for LocalSearchActivity: the boxes found (serial -> addresses) fill its
 * list. The search reports from a worker thread, so the screen is updated through its handler.
 */
class ScanResultListener implements SsdpBoxManager.SsdpCallback {
    private final LocalSearchActivity activity;

    ScanResultListener(LocalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDevicesFound(List<FSSsdpDevice> devices) {
        activity.handler.post(() -> {
            activity.deviceMap = new HashMap<>();
            for (FSSsdpDevice device : devices) {
                activity.deviceMap.put(device.getDeviceSerial(), device.getIpaddressList());
            }
            activity.deviceAdapter = new DeviceListAdapter(activity, new ArrayList<>(activity.deviceMap.keySet()));
            activity.deviceList.setAdapter(activity.deviceAdapter);
            activity.setupListClick();
            activity.setProgressVisible(false);
        });
    }

    @Override
    public void onError(String failureMsg) {
        activity.handler.post(() -> activity.setProgressVisible(false));
    }
}
