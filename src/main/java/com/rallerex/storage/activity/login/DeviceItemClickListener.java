package com.rallerex.storage.activity.login;

import android.view.View;
import android.widget.AdapterView;

/**
 * A box picked from LocalSearchActivity's list: its first address is asked for the box's info,
 * as a typed address is.
 */
class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    private final LocalSearchActivity activity;

    DeviceItemClickListener(LocalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String serial = activity.deviceAdapter.getItem(position);
        String ip = activity.deviceMap.get(serial).get(0);
        activity.requestDeviceInfo(ip, new DeviceSearchCallback(activity, ip));
    }
}
